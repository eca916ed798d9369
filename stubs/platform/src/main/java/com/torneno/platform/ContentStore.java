// Stand-in support: the data file's list sections (an entry found by a field's value), among them "folders" and
// "documents" (ids shared), held in memory. A version's "content" is text or bytes; an upload is a "temporary"
// document without a folder until it is moved to one.
package com.torneno.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class ContentStore {
  private static final AtomicLong LAST_ID = new AtomicLong();

  private ContentStore() {
  }

  public static ArrayNode section(String name) {
    JsonNode items = PlatformData.root().path(name);
    return items.isArray() ? (ArrayNode) items : ((ObjectNode) PlatformData.root()).putArray(name);
  }

  /** The item of the section whose field (such as "id", "uuid" or "urlStub") has this value as text, or null. */
  public static ObjectNode find(String section, String field, Object value) {
    for (JsonNode item : section(section)) {
      if (value != null && item.path(field).asText().equals(value.toString())) {
        return (ObjectNode) item;
      }
    }
    return null;
  }

  /** The bytes of a version (0-based; a negative one is the current), or null when there is no such version. */
  public static byte[] content(JsonNode document, int version) {
    JsonNode versions = document.path("versions");
    JsonNode content = versions.path(version < 0 ? versions.size() - 1 : version).path("content");
    try {
      return content.isMissingNode() ? null : content.isBinary() ? content.binaryValue() : content.asText().getBytes(StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** A new id above every folder's and document's. */
  public static synchronized long nextId() {
    for (String s : new String[] {"folders", "documents"}) {
      for (JsonNode item : section(s)) {
        LAST_ID.accumulateAndGet(item.path("id").asLong(), Math::max);
      }
    }
    return LAST_ID.incrementAndGet();
  }

  public static ObjectNode upload(String name, String extension, byte[] content, String user) {
    long id = nextId();
    ObjectNode doc = section("documents").addObject().put("id", id).put("uuid", UUID.randomUUID().toString())
        .put("name", name).put("extension", extension).put("temporary", true).put("dateCreated", System.currentTimeMillis())
        .put("lastUserToModify", user);
    doc.putArray("versions").addObject().put("content", content);
    return doc;
  }
}
