// Stand-in for the platform's process helpers: per uuid, in order, the id of the process model the data file's
// "processModels" holds with that uuid, else null.
package com.torneno.process;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.Entries;
import com.torneno.services.ServiceContext;

import java.util.ArrayList;
import java.util.List;

public final class ProcessUtils {
  private ProcessUtils() {
  }

  public static List<Long> findAvailableProcessModelIds(List<String> uuids, ServiceContext sc) {
    List<Long> ids = new ArrayList<>();
    for (String uuid : uuids) {
      JsonNode model = Entries.find("processModels", "uuid", uuid);
      ids.add(model.isMissingNode() ? null : model.path("id").asLong());
    }
    return ids;
  }
}
