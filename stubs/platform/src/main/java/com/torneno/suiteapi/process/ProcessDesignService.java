// Stand-in for the platform's process design service.
package com.torneno.suiteapi.process;

public interface ProcessDesignService {
  ProcessModelDetails getProcessModelDetails(Long processModelId);
}
