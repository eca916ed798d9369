// Stand-in for the platform's record type definition service: the data file's recordTypes, changed in place.
package com.torneno.record.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;
import com.torneno.record.domain.RecordTypeDefinition;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public interface RecordTypeDefinitionService {
  default List<RecordTypeDefinition> getAll(boolean includeDeleted, boolean includeSystem) {
    return StreamSupport.stream(types().spliterator(), false).map(RecordTypeDefinition::of).collect(Collectors.toList());
  }

  default List<RecordTypeDefinition> getAllLimited() {
    return getAll(false, false);
  }

  default RecordTypeDefinition get(Long id) {
    return RecordTypeDefinition.of(find("id", String.valueOf(id)));
  }

  default RecordTypeDefinition getByUrlStub(String urlStub) {
    return RecordTypeDefinition.of(find("urlStub", urlStub));
  }

  default void create(RecordTypeDefinition rd) {
    synchronized (RecordTypeDefinitionService.class) {
      long id = 1;
      for (JsonNode type : types()) {
        id = Math.max(id, type.path("id").asLong() + 1);
      }
      rd.setId(id);
      if (rd.getUuid() == null) {
        rd.setUuid(UUID.randomUUID().toString());
      }
      types().add(rd.toJson());
    }
  }

  default RecordTypeDefinition update(RecordTypeDefinition rd) {
    ObjectNode type = find("id", String.valueOf(rd.getId()));
    type.setAll(rd.toJson());
    return RecordTypeDefinition.of(type);
  }

  default void delete(Long id) {
    ArrayNode types = types();
    for (int i = 0; i < types.size(); i++) {
      if (types.get(i).path("id").asLong() == id) {
        types.remove(i);
        return;
      }
    }
    throw new IllegalArgumentException("No record type with id " + id);
  }

  private static ArrayNode types() {
    JsonNode types = PlatformData.root().path("recordTypes");
    return types.isArray() ? (ArrayNode) types : ((ObjectNode) PlatformData.root()).putArray("recordTypes");
  }

  /** The data file entry whose field has this value. */
  static ObjectNode find(String field, String value) {
    for (JsonNode type : types()) {
      if (type.path(field).asText().equals(value)) {
        return (ObjectNode) type;
      }
    }
    throw new IllegalArgumentException("No record type with " + field + " " + value);
  }
}
