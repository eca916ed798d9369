// Stand-in for the platform's dictionary value: keys to plain values (or Values, read as their values).
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
  private final Map<String, Object> values;

  public Dictionary(Map<String, Object> values) {
    this.values = new LinkedHashMap<>(values);
  }

  public Object getAtKey(String key) {
    Object v = values.get(key);
    return v instanceof Value ? ((Value<?>) v).getValue() : v;
  }

  public Value getValue(String key) {
    return values.containsKey(key) ? Type.wrap(values.get(key)) : null;
  }

  public Dictionary set(String key, Value value) {
    Dictionary copy = new Dictionary(values);
    copy.values.put(key, value);
    return copy;
  }

  public Map<String, Object> asMap() {
    return values;
  }
}
