// Stand-in for the platform's expression types: a type id that wraps Java values into Values.
package com.torneno.core.expr.portable;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.platform.TypeRegistry;
import com.torneno.type.TalsatraTypeLong;

import java.util.Arrays;

import javax.xml.namespace.QName;

public class Type<T> {
  public static final Type<Integer> PROCESS = new Type<>(20L);
  public static final Type<String> STRING = new Type<>(TalsatraTypeLong.STRING);
  public static final Type<Dictionary> DICTIONARY = new Type<>(TalsatraTypeLong.DICTIONARY);
  public static final Type<ImmutableDictionary> MAP = new Type<>(TalsatraTypeLong.DICTIONARY);

  private final Long typeId;

  public Type(Long typeId) {
    this.typeId = typeId;
  }

  public static Type<?> getType(QName qname) {
    return new Type<>(TypeRegistry.get(qname).getId());
  }

  public static Type[] getType(Long[] typeIds) {
    return Arrays.stream(typeIds).map(Type::new).toArray(Type[]::new);
  }

  public Type<Object[]> listOf() {
    return new Type<>(TypeRegistry.get(typeId).getList());
  }

  public Value<T> valueOf(T value) {
    return new Value<>(this, value);
  }

  public Long getTypeId() {
    return typeId;
  }
}
