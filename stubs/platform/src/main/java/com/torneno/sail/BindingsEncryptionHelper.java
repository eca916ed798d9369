// Stand-in for the platform's encrypted client state: the stand-in's state is the bindings as base64 JSON
// (no key). Whole numbers and booleans become Longs (1/0), lists of text String[] and of numbers Long[], and
// {"#t": type, "#v": value} a value of that type (e.g. a Timestamp).
package com.torneno.sail;

import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.platform.PlatformData;
import com.torneno.type.ExtendedDataTypeProvider;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class BindingsEncryptionHelper {
  @SuppressWarnings("unchecked")
  public static TalsatraBindings fromEncryptedSerializedState(String encryptedState, String saltName) {
    try {
      Map<String, Object> state = PlatformData.MAPPER.readValue(Base64.getMimeDecoder().decode(encryptedState), Map.class);
      TalsatraBindings bindings = new TalsatraBindings();
      for (Map.Entry<String, Object> e : state.entrySet()) {
        bindings.put(e.getKey(), value(e.getValue()));
      }
      return bindings;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static Value<?> value(Object json) throws IOException {
    if (json instanceof Map && ((Map<?, ?>) json).containsKey("#t")) {
      return Value.valueOf(JsonConverter.fromJson(PlatformData.MAPPER.writeValueAsString(json), new JsonContext(new ExtendedDataTypeProvider() { })));
    } else if (json instanceof Integer || json instanceof Long || json instanceof Boolean) {
      return Type.wrap(json instanceof Boolean ? (Boolean) json ? 1L : 0L : ((Number) json).longValue());
    } else if (json instanceof List && !((List<?>) json).isEmpty() && ((List<?>) json).stream().allMatch(Number.class::isInstance)) {
      return Type.wrap(((List<?>) json).stream().map(n -> ((Number) n).longValue()).toArray(Long[]::new));
    } else if (json instanceof List) {
      return Type.wrap(((List<?>) json).stream().map(String::valueOf).toArray(String[]::new));
    }
    return Type.wrap(json);
  }
}
