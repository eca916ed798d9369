// Stand-in support: the entry of a data file section (a list) whose field has the given value.
package com.torneno.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

public final class Entries {
  private Entries() {
  }

  public static JsonNode find(String section, String field, Object value) {
    for (JsonNode e : PlatformData.get(section)) {
      if (value != null && e.path(field).asText().equals(String.valueOf(value))) {
        return e;
      }
    }
    return MissingNode.getInstance();
  }
}
