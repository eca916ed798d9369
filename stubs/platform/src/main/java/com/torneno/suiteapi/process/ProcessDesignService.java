// Stand-in for the platform's process design service.
package com.torneno.suiteapi.process;

import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface ProcessDesignService {
  ProcessModelDetails getProcessModelDetails(Long processModelId);

  Long getProcessModelIdByUuid(String uuid) throws InvalidProcessModelException, PrivilegeException;
}
