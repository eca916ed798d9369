// Stand-in for the platform's content service: the data file's folders and documents (com.torneno.platform.ContentStore).
package com.torneno.suiteapi.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;

public interface ContentService {
  default Long getIdByUuid(String uuid) {
    JsonNode item = ContentStore.find("documents", "uuid", uuid);
    item = item != null ? item : ContentStore.find("folders", "uuid", uuid);
    return item == null ? null : item.path("id").asLong();
  }

  default Content getVersion(Long id, Integer version) throws InvalidContentException, InvalidVersionException, PrivilegeException {
    JsonNode document = ContentStore.find("documents", "id", id);
    if (document == null) {
      throw new InvalidContentException("No document " + id);
    }
    if (ContentStore.content(document, version) == null) {
      throw new InvalidVersionException("No version " + version + " of document " + id);
    }
    Content content = new Content() { };
    content.setUuid(document.path("uuid").asText());
    content.setName(document.path("name").asText());
    return content;
  }
}
