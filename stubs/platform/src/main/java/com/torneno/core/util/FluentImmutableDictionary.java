// Stand-in for the platform's map builder: entries put in order, then the map as a Value.
package com.torneno.core.util;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class FluentImmutableDictionary {
  private final ImmutableDictionary map = new ImmutableDictionary();

  public FluentImmutableDictionary put(String key, Value<?> value) {
    map.put(key, value);
    return this;
  }

  public Value<ImmutableDictionary> toValue() {
    ImmutableDictionary copy = new ImmutableDictionary();
    copy.putAll(map);
    return Type.MAP.valueOf(copy);
  }
}
