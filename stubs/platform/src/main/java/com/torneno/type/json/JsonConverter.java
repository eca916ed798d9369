// Stand-in for the platform's TypedValue JSON conversion: the JsonContext's format, over Maps and Lists.
package com.torneno.type.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.type.TypedValue;

public final class JsonConverter {
  private JsonConverter() {
  }

  public static Object toJsonObject(TypedValue tv, JsonContext ctx) {
    return ctx.toJson(tv);
  }

  public static String toJson(TypedValue tv, JsonContext ctx) {
    return JsonObject.toString(toJsonObject(tv, ctx));
  }

  public static TypedValue fromJson(String json, JsonContext ctx) {
    try {
      return ctx.read(PlatformData.MAPPER.readValue(json, Object.class));
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException("Not a JSON value: " + e.getOriginalMessage(), e);
    }
  }
}
