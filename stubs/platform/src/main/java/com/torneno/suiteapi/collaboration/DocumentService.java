// Stand-in for the platform's document service: a document of the data file by id.
package com.torneno.suiteapi.collaboration;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public interface DocumentService {
  default Document getDocument(Long id) throws InvalidDocumentException, PrivilegeException {
    JsonNode doc = ContentStore.find("documents", "id", id);
    if (doc == null) {
      throw new InvalidDocumentException("No document " + id);
    }
    return new Document(doc);
  }
}
