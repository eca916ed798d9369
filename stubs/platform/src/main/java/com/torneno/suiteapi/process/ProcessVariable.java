// Stand-in for the platform's process variable: name, type id, value and whether it is hidden.
package com.torneno.suiteapi.process;

public class ProcessVariable {
  private final String name;
  private final Long instanceType;
  private final Object value;
  private final boolean hidden;

  public ProcessVariable(String name, Long instanceType, Object value, boolean hidden) {
    this.name = name;
    this.instanceType = instanceType;
    this.value = value;
    this.hidden = hidden;
  }

  public String getName() {
    return name;
  }

  public Long getInstanceType() {
    return instanceType;
  }

  public Object getValue() {
    return value;
  }

  public boolean isHidden() {
    return hidden;
  }
}
