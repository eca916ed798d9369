// Stand-in for the platform's content service: passed through to the data store write; ids of the data file's
// "documents" by uuid; a version of an interface is there when the data file's "interfaces" holds its uuid.
package com.torneno.suiteapi.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.Entries;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

public interface ContentService {
  default Long getIdByUuid(String uuid) {
    for (JsonNode d : PlatformData.get("documents")) {
      if (d.path("uuid").asText().equals(uuid)) {
        return d.path("id").asLong();
      }
    }
    return null;
  }

  default Object getVersion(String contentUuid, Integer version)
      throws PrivilegeException, InvalidVersionException, InvalidContentException {
    JsonNode content = Entries.find("interfaces", "uuid", contentUuid);
    if (content.isMissingNode()) {
      throw new InvalidContentException("No content with uuid " + contentUuid);
    }
    return content;
  }
}
