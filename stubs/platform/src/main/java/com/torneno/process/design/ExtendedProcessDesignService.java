// Stand-in for the platform's extended process design service: model parameters, process start, and whether a
// model's start action works offline (the data file model's "offlineEnabled").
package com.torneno.process.design;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.process.engine.ProcessActionRequest;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.process.ProcessStartConfig;
import com.torneno.suiteapi.process.ProcessVariable;

public interface ExtendedProcessDesignService extends ProcessDesignService {
  ProcessVariable[] getProcessModelParameters(Long processModelId);

  ProcessActionRequest initiateProcessWithFullResult(Long processModelId, ProcessStartConfig config, boolean fullResult)
      throws InvalidProcessModelException;

  default boolean[] checkActionsOfflineEnabled(Long[] processModelIds) {
    boolean[] flags = new boolean[processModelIds.length];
    for (int i = 0; i < flags.length; i++) {
      for (JsonNode m : PlatformData.get("processModels")) {
        flags[i] |= m.path("id").asLong() == processModelIds[i] && m.path("offlineEnabled").asBoolean();
      }
    }
    return flags;
  }
}
