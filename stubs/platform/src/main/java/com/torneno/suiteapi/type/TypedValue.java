// Stand-in for the platform's typed value: a type id and a value, equal by both (it is used as a map key).
package com.torneno.suiteapi.type;

import java.util.Arrays;
import java.util.Objects;

public class TypedValue {
  private final Long instanceType;
  private final Object value;

  public TypedValue(Long instanceType) {
    this(instanceType, null);
  }

  public TypedValue(Long instanceType, Object value) {
    this.instanceType = instanceType;
    this.value = value;
  }

  public Long getInstanceType() {
    return instanceType;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypedValue && Objects.equals(instanceType, ((TypedValue) o).instanceType)
        && Objects.deepEquals(value, ((TypedValue) o).value);
  }

  @Override
  public int hashCode() {
    return Arrays.deepHashCode(new Object[] {instanceType, value});
  }

  @Override
  public String toString() {
    return "TypedValue[" + instanceType + ", " + (value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value) + "]";
  }
}
