// Stand-in for the platform's process model details, read from a model of the data file's "processModels".
package com.torneno.suiteapi.process;

import com.fasterxml.jackson.databind.JsonNode;

public class ProcessModelDetails {
  private final JsonNode model;

  public ProcessModelDetails(JsonNode model) {
    this.model = model;
  }

  public String getUuid() {
    return model.path("uuid").asText(null);
  }

  public String getName() {
    return model.path("name").asText(null);
  }

  public String getDescription() {
    return model.path("description").asText(null);
  }

  public String getCreator() {
    return model.path("creator").asText(null);
  }

  public String getLatestPublishedVersion() {
    return model.path("version").asText(null);
  }

  public String getTimezoneId() {
    return model.path("timeZone").asText(null);
  }

  public boolean getFavorite() {
    return model.path("favorite").asBoolean();
  }
}
