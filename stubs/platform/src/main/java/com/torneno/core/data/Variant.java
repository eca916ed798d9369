// Stand-in for the platform's variant: a value of any type.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Value;

public class Variant {
  private final Value<?> value;

  public Variant(Value<?> value) {
    this.value = value;
  }

  public Value<?> getValue() {
    return value;
  }
}
