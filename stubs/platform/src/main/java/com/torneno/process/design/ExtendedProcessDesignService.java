// Stand-in for the platform's extended process design service: model parameters and process start.
package com.torneno.process.design;

import com.torneno.process.engine.ProcessActionRequest;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;

public interface ExtendedProcessDesignService extends ProcessDesignService {
  ProcessVariable[] getProcessModelParameters(Long processModelId);

  ProcessActionRequest initiateProcessWithFullResult(Long processModelId, ProcessStartConfig config, boolean fullResult)
      throws InvalidProcessModelException;
}
