// Stand-in for the platform's JSON object helpers: a JSON object is a java.util.Map, an array a List.
package com.torneno.type.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torneno.platform.PlatformData;

import java.io.UncheckedIOException;
import java.util.Map;

public class JsonObject {
  public static Object get(Object jsonObject, String key) {
    return ((Map<?, ?>) jsonObject).get(key);
  }

  public static boolean has(Object jsonObject, String key) {
    return ((Map<?, ?>) jsonObject).containsKey(key);
  }

  @SuppressWarnings("unchecked")
  public static void put(Object jsonObject, String key, Object value) {
    ((Map<String, Object>) jsonObject).put(key, value);
  }

  public static String toString(Object jsonValue) {
    try {
      return PlatformData.MAPPER.writeValueAsString(jsonValue);
    } catch (JsonProcessingException e) {
      throw new UncheckedIOException(e);
    }
  }
}
