// Stand-in for the platform's extended process design service: model parameters, process start, offline flags
// and the start form's evaluation.
package com.torneno.process.design;

import com.torneno.common.clientstate.ClientState;
import com.torneno.process.engine.ProcessActionRequest;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.uidesigner.ActionResponse;

public interface ExtendedProcessDesignService extends ProcessDesignService {
  ProcessVariable[] getProcessModelParameters(Long processModelId);

  ProcessActionRequest initiateProcessWithFullResult(Long processModelId, ProcessStartConfig config, boolean fullResult)
      throws InvalidProcessModelException;

  boolean[] checkActionsOfflineEnabled(Long[] processModelIds);

  ActionResponse evaluateStartForm(Long processModelId, String reevaluationUri, ClientState clientState, UiConfigLike<?> posted)
      throws InvalidProcessModelException;
}
