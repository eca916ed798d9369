// Stand-in for the platform's content service: passed through to the data store write; ids of the data file's
// "documents" by uuid.
package com.torneno.suiteapi.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface ContentService {
  default Long getIdByUuid(String uuid) {
    for (JsonNode d : PlatformData.get("documents")) {
      if (d.path("uuid").asText().equals(uuid)) {
        return d.path("id").asLong();
      }
    }
    return null;
  }
}
