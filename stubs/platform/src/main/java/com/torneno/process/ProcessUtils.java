// Stand-in for the platform's process helpers: the ids of the data file's process models among the uuids.
package com.torneno.process;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.List;

public final class ProcessUtils {
  private ProcessUtils() {
  }

  public static List<Long> findAvailableProcessModelIds(List<String> objectUuids, ServiceContext sc) {
    List<Long> ids = new ArrayList<>();
    for (String uuid : objectUuids) {
      for (JsonNode m : PlatformData.get("processModels")) {
        if (m.path("uuid").asText().equals(uuid)) {
          ids.add(m.path("id").asLong());
        }
      }
    }
    return ids;
  }
}
