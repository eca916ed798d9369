// Stand-in for the platform's content service: the data file's folders and documents (ids shared), held in
// memory (com.torneno.platform.ContentStore); created folders and uploaded documents are added to those sections.
// A version of an interface is there when the data file's "interfaces" holds its uuid.
package com.torneno.suiteapi.content;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public interface ContentService {
  default Long getIdByUuid(String uuid) {
    return Stream.concat(items("folders"), items("documents")).filter(i -> uuid.equals(i.path("uuid").asText(null)))
        .map(i -> i.path("id").asLong()).findFirst().orElse(null);
  }

  default Long create(Content content, int uniqueness) throws DuplicateUuidException, InsufficientNameUniquenessException {
    if (content.getUuid() != null && getIdByUuid(content.getUuid()) != null) {
      throw new DuplicateUuidException(content.getUuid());
    }
    checkUnique("folders", content.getParent(), content.getName(), uniqueness);
    long id = ContentStore.nextId();
    ContentStore.section("folders").addObject().put("id", id).put("uuid", content.getUuid()).put("name", content.getName())
        .put("parentId", content.getParent());
    return id;
  }

  default ContentUploadOutputStream uploadDocument(Document document, int uniqueness) throws InsufficientNameUniquenessException {
    checkUnique("documents", document.getParent(), document.getName(), uniqueness);
    long id = ContentStore.nextId();
    return new ContentUploadOutputStream(new ContentUploadApproval(id), bytes -> {
      ObjectNode doc = ContentStore.section("documents").addObject().put("id", id).put("name", document.getName())
          .put("extension", document.getExtension()).put("folderId", document.getParent());
      doc.putArray("versions").addObject().put("content", bytes);
    });
  }

  /** The ids of the items under the folder whose name matches the query ("ends:" a suffix). */
  default Long[] queryIdsByRoot(Long rootId, String query, ContentFilter filter) {
    String suffix = query.startsWith("ends:") ? query.substring(5) : query;
    return items(filter.section()).filter(i -> i.path("folderId").asLong(i.path("parentId").asLong()) == rootId)
        .filter(i -> i.path("name").asText().endsWith(suffix)).map(i -> i.path("id").asLong()).toArray(Long[]::new);
  }

  default InputStream getDocumentInputStream(Long id) {
    JsonNode doc = ContentStore.find("documents", "id", id);
    if (doc == null) {
      throw new IllegalArgumentException("No document " + id);
    }
    return new ByteArrayInputStream(ContentStore.content(doc, -1));
  }

  default Object getVersion(String contentUuid, Integer version)
      throws PrivilegeException, InvalidVersionException, InvalidContentException {
    JsonNode content = ContentStore.find("interfaces", "uuid", contentUuid);
    if (content == null) {
      throw new InvalidContentException("No content with uuid " + contentUuid);
    }
    return content;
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

  private static Stream<JsonNode> items(String name) {
    return StreamSupport.stream(ContentStore.section(name).spliterator(), false);
  }

  private static void checkUnique(String section, Long parent, String name, int uniqueness) throws InsufficientNameUniquenessException {
    if (uniqueness == ContentConstants.UNIQUE_FOR_PARENT && items(section)
        .anyMatch(i -> name.equals(i.path("name").asText()) && i.path("folderId").asLong(i.path("parentId").asLong()) == parent)) {
      throw new InsufficientNameUniquenessException(name);
    }
  }
}
