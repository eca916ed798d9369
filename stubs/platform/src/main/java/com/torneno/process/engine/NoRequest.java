// Stand-in for the platform's result of a process start that waits on nobody: the process id and its variables.
package com.torneno.process.engine;

import com.torneno.suiteapi.process.ProcessVariableInstance;

public class NoRequest implements ProcessActionRequest {
  private final Long topLevelProcessId;
  private final ProcessVariableInstance[] topLevelProcessVariables;

  public NoRequest(Long topLevelProcessId, ProcessVariableInstance[] topLevelProcessVariables) {
    this.topLevelProcessId = topLevelProcessId;
    this.topLevelProcessVariables = topLevelProcessVariables;
  }

  public Long getTopLevelProcessId() {
    return topLevelProcessId;
  }

  public ProcessVariableInstance[] getTopLevelProcessVariables() {
    return topLevelProcessVariables;
  }
}
