// Stand-in for the platform's file download service: a version (0-based, -1 current) of a document given by id
// or uuid; null when there is none.
package com.torneno.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.knowledge.Document;

public interface FileDownloadService {
  default DocumentFile getContentFile(String identifier, Integer version) {
    JsonNode doc = ContentStore.find("documents", identifier.matches("-?\\d+") ? "id" : "uuid", identifier);
    byte[] content = doc == null ? null : ContentStore.content(doc, version);
    return content == null ? null : new DocumentFile(new Document(doc.path("name").asText(), doc.path("extension").asText(null), content));
  }
}
