// Stand-in for the platform's dictionary builder.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DictionaryBuilder {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public static DictionaryBuilder builder() {
    return new DictionaryBuilder();
  }

  public DictionaryBuilder add(String key, Value<?> value) {
    values.put(key, value);
    return this;
  }

  public Value<Dictionary> buildValue() {
    return Type.DICTIONARY.valueOf(new Dictionary(values));
  }
}
