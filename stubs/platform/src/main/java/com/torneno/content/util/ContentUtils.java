// Stand-in for the platform's content helpers: an uploaded document is the latest version of a data file
// "documents" entry, by id, whose extension is allowed.
package com.torneno.content.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ContentUtils {
  private ContentUtils() {
  }

  public static String removeAllInvalidFileNameCharacters(String fileName) {
    return fileName.replaceAll("[\\\\/:*?\"<>|]", "");
  }

  public static Document retrieveUploadedDocument(Long docId, String[] allowedExtensions, ContentService contentService) {
    JsonNode doc = ContentStore.find("documents", "id", docId);
    if (doc == null) {
      throw new IllegalArgumentException("No uploaded document " + docId);
    }
    String extension = doc.path("extension").asText();
    if (!Arrays.asList(allowedExtensions).contains(extension.toLowerCase())) {
      throw new IllegalArgumentException("Document " + docId + " is not one of " + Arrays.toString(allowedExtensions));
    }
    JsonNode versions = doc.path("versions");
    byte[] content = versions.path(versions.size() - 1).path("content").asText().getBytes(StandardCharsets.UTF_8);
    return new Document(doc.path("name").asText(), extension, content);
  }
}
