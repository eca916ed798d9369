// Stand-in for the platform's process execution service: a task is accepted when the data file's "tasks"
// section holds it, and then records the accepting user.
package com.torneno.suiteapi.process;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.exceptions.InvalidActivityException;

public interface ProcessExecutionService {
  ProcessDetails getProcessDetails(Long processId);

  ProcessSummary getTopLevelProcessForProcess(Long processId);

  int TASK_ACCEPTANCE_SUCCESS = 0;

  default int acceptTask(Long taskId) throws InvalidActivityException, PrivilegeException {
    ObjectNode tasks = PlatformData.section("tasks");
    synchronized (tasks) {
      if (!(tasks.get(String.valueOf(taskId)) instanceof ObjectNode)) {
        return TASK_ACCEPTANCE_SUCCESS + 1;
      }
      ((ObjectNode) tasks.get(String.valueOf(taskId))).put("acceptedBy", PlatformData.currentUser());
      return TASK_ACCEPTANCE_SUCCESS;
    }
  }
}
