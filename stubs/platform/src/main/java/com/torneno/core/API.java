// Stand-in for the platform's value conversions: a typed value as an expression value of its type.
package com.torneno.core;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class API {
  private API() {
  }

  public static Value<?> typedValueToValue(TypedValue tv) {
    return new Type<Object>(tv.getInstanceType()).valueOf(tv.getValue());
  }
}
