// Stand-in for the platform's server value conversions: an expression value as a typed value.
package com.torneno.expr.server;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

public final class ServerAPI {
  private ServerAPI() {
  }

  public static TypedValue valueToTypedValue(Value<?> value) {
    return new TypedValue(value.getType().getTypeId(), value.getValue());
  }
}
