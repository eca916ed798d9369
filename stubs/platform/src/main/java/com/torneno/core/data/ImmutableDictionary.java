// Stand-in for the platform's map value: keys to values, in order, unmodifiable.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImmutableDictionary extends AbstractMap<String, Value> {
  private final Map<String, Value> entries;

  public ImmutableDictionary(Map<String, Value> entries) {
    this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
  }

  @Override
  public Set<Entry<String, Value>> entrySet() {
    return entries.entrySet();
  }
}
