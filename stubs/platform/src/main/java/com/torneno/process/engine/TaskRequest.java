// Stand-in for the platform's result of a process start that leads to a task: the process id and its variables.
package com.torneno.process.engine;

import com.torneno.suiteapi.process.ProcessVariableInstance;

public class TaskRequest extends NoRequest {
  public TaskRequest(Long topLevelProcessId, ProcessVariableInstance[] topLevelProcessVariables) {
    super(topLevelProcessId, topLevelProcessVariables);
  }
}
