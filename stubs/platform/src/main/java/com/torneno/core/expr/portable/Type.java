// Stand-in for the platform's expression types: a type id that wraps Java values into Values.
package com.torneno.core.expr.portable;

public class Type<T> {
  public static final Type<Integer> PROCESS = new Type<>(20L);

  private final Long typeId;

  public Type(Long typeId) {
    this.typeId = typeId;
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }
}
