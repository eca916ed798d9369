// Stand-in for the platform's process execution service.
package com.torneno.suiteapi.process;

public interface ProcessExecutionService {
  ProcessDetails getProcessDetails(Long processId);

  ProcessSummary getTopLevelProcessForProcess(Long processId);
}
