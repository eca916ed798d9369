// Stand-in for the platform's expression value: a type and a Java value.
package com.torneno.core.expr.portable;

public class Value<T> {
  private final Type<T> type;
  private final T value;

  public Value(Type<T> type, T value) {
    this.type = type;
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public boolean isNull() {
    return value == null;
  }
}
