// Stand-in for the platform's named typed value: a typed value with the name of the input it fills.
package com.torneno.suiteapi.type;

public class NamedTypedValue extends TypedValue {
  private final String name;

  public NamedTypedValue(String name, Long instanceType, Object value) {
    super(instanceType, value);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
