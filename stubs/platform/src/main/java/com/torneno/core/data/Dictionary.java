// Stand-in for the platform's dictionary value: keys to plain values.
package com.torneno.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class Dictionary {
  private final Map<String, Object> values;

  public Dictionary(Map<String, Object> values) {
    this.values = new LinkedHashMap<>(values);
  }

  public Object getAtKey(String key) {
    return values.get(key);
  }

  public Map<String, Object> asMap() {
    return values;
  }
}
