// Stand-in for the platform's variable of a running process.
package com.torneno.suiteapi.process;

public class ProcessVariableInstance {
  private final ProcessVariable variable;

  public ProcessVariableInstance(ProcessVariable variable) {
    this.variable = variable;
  }

  public String getName() {
    return variable.getName();
  }

  public Long getInstanceType() {
    return variable.getInstanceType();
  }

  public Object getRunningValue() {
    return variable.getValue();
  }

  public boolean isHidden() {
    return variable.isHidden();
  }
}
