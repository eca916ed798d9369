// Stand-in for the platform's extended process execution service.
package com.torneno.process.execution.service;

import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.process.exceptions.InvalidProcessException;

import java.util.Set;

public interface ExtendedProcessExecutionService {
  boolean waitOnExpressionGroup(Long processId, Set<Integer> waitOn, long deadline, long retryDelayMs)
      throws InvalidProcessException, PrivilegeException;

  void recordAuditHistoryForProcess(Long processId, String key, Value<?> value);
}
