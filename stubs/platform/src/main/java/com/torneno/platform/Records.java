// Stand-in support: the data file's record types and their rows ("recordTypes[].records"), selected by equal
// field values, a search text (any field containing it, ignoring case) and a sort field.
package com.torneno.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class Records {
  private Records() {
  }

  /** The record type whose uuid, urlStub or name is the key. */
  public static JsonNode type(String key) {
    for (JsonNode type : PlatformData.get("recordTypes")) {
      if (type.path("uuid").asText().equals(key) || type.path("urlStub").asText().equals(key) || type.path("name").asText().equals(key)) {
        return type;
      }
    }
    throw new IllegalArgumentException("No record type " + key);
  }

  public static List<String> fields(JsonNode type) {
    List<String> fields = new ArrayList<>();
    type.path("fields").forEach(f -> fields.add(f.path("name").asText()));
    return fields;
  }

  /** The row of the record type (a "recordTypes" entry, or null) whose "id" is this id, or null. */
  public static JsonNode row(JsonNode type, String id) {
    for (JsonNode record : type == null ? List.<JsonNode>of() : type.path("records")) {
      if (record.path("id").asText().equals(id)) {
        return record;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static List<Map<String, Object>> query(JsonNode type, Map<String, ?> filters, String search, String sortField, boolean ascending) {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (JsonNode record : type.path("records")) {
      Map<String, Object> row = PlatformData.MAPPER.convertValue(record, LinkedHashMap.class);
      boolean matches = filters == null || filters.entrySet().stream()
          .allMatch(f -> Objects.equals(String.valueOf(row.get(f.getKey())), String.valueOf(f.getValue())));
      if (matches && (search == null || row.values().stream().anyMatch(v -> String.valueOf(v).toLowerCase().contains(search.toLowerCase())))) {
        rows.add(row);
      }
    }
    if (sortField != null) {
      Comparator<Map<String, Object>> order = Comparator.comparing(r -> (Comparable<Object>) r.get(sortField), Comparator.nullsFirst(Comparator.naturalOrder()));
      rows.sort(ascending ? order : order.reversed());
    }
    return rows;
  }

  /** A Value, typed value, dictionary or array as plain Java maps, lists and values. */
  public static Object plain(Object o) {
    if (o instanceof Value) {
      return plain(((Value<?>) o).getValue());
    } else if (o instanceof TypedValue) {
      return plain(((TypedValue) o).getValue());
    } else if (o instanceof Map) {
      Map<String, Object> map = new LinkedHashMap<>();
      ((Map<?, ?>) o).forEach((k, v) -> map.put(String.valueOf(plain(k)), plain(v)));
      return map;
    } else if (o instanceof Object[]) {
      return Arrays.stream((Object[]) o).map(Records::plain).collect(Collectors.toList());
    }
    return o;
  }
}
