// Stand-in for the platform's expression types: a type id that wraps Java values into Values.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.type.TalsatraTypeLong;

public class Type<T> {
  public static final Type<Integer> PROCESS = new Type<>(20L);
  public static final Type<String> STRING = new Type<>(TalsatraTypeLong.STRING);
  public static final Type<Dictionary> DICTIONARY = new Type<>(TalsatraTypeLong.DICTIONARY);

  private final Long typeId;

  public Type(Long typeId) {
    this.typeId = typeId;
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }

  public Long getTypeId() {
    return typeId;
  }
}
