// Stand-in for the platform's data store write: entities from the data file's "dataStores" (each with its
// "entities": id, name, primaryKey, fields), rows held in memory; a row without its key gets the next id.
package com.torneno.type.external.writetodatastore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.torneno.platform.PlatformData;
import com.torneno.process.runtime.utils.SmartServiceExceptionFactory;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WriteToDataStoreCore {
  private static final Map<String, List<Map<String, Object>>> ROWS = new ConcurrentHashMap<>();

  public static JsonNode entity(String entityId) {
    for (JsonNode store : PlatformData.get("dataStores")) {
      for (JsonNode e : store.path("entities")) {
        if (e.path("id").asText().equals(entityId)) {
          return e;
        }
      }
    }
    return MissingNode.getInstance();
  }

  public static Map<String, List<Map<String, Object>>> rows() {
    return new LinkedHashMap<>(ROWS);
  }

  public TypedValue execute(TypeService typeService, ContentService contentService, GroupService groupService, String entityId,
      List<? extends NamedTypedValue> inputs) throws SmartServiceException {
    JsonNode entity = entity(entityId);
    if (entity.isMissingNode()) {
      throw SmartServiceExceptionFactory.createException(getClass(), null, "error.invalidEntity", entityId);
    }
    Map<String, Object> row = new LinkedHashMap<>();
    if (inputs != null) {
      inputs.forEach(in -> row.put(in.getName(), in.getValue()));
    }
    List<Map<String, Object>> rows = ROWS.computeIfAbsent(entityId, id -> new ArrayList<>());
    synchronized (rows) {
      String key = entity.path("primaryKey").asText(null);
      if (key != null && row.get(key) == null) {
        row.put(key, (long) rows.size() + 1);
      }
      rows.add(row);
    }
    return new TypedValue(TalsatraTypeLong.DICTIONARY, row);
  }
}
