// Stand-in for the platform's object rows: each row holds the fetched properties of one data file object.
package com.torneno.object;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TalsatraObjectListFacade {
  private final List<TalsatraObjectFacade> rows;

  public TalsatraObjectListFacade(List<TalsatraObjectFacade> rows) {
    this.rows = rows;
  }

  public int size() {
    return rows.size();
  }

  public TalsatraObjectFacade at(int index) {
    return rows.get(index);
  }

  public static class TalsatraObjectFacade {
    private final Map<ObjectPropertyName, Object> values = new EnumMap<>(ObjectPropertyName.class);

    public TalsatraObjectFacade(Long typeId, JsonNode object, ObjectPropertyName... properties) {
      String section = TalsatraObjectService.OBJECT_TYPES.get(typeId);
      for (ObjectPropertyName property : properties) {
        values.put(property, switch (property) {
          case ID -> object.has("id") ? object.get("id").asLong() : null;
          case TYPE_ID -> typeId;
          case UUID -> object.path("uuid").asText();
          case NAME -> object.path("name").asText();
          case EDIT_LINK -> ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + "/design/" + object.path("uuid").asText();
          case IS_DATA_SOURCE -> "recordTypes".equals(section) || "dataStores".equals(section);
          case RESOURCE -> section;
          case INTEGRATION_TYPE -> object.path("integrationType").asText(null);
        });
      }
    }

    public Object get(ObjectPropertyName property) {
      return values.get(property);
    }
  }
}
