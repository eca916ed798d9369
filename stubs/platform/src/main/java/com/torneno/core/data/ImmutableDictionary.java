// Stand-in for the platform's map value: keys to Values, in insertion order.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;

public class ImmutableDictionary extends LinkedHashMap<String, Value> {
}
