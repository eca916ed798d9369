// Stand-in for the platform's UI container (a report), read from the data file's "reports".
package com.torneno.uicontainer;

import com.fasterxml.jackson.databind.JsonNode;

public class UiContainer {
  private final JsonNode report;

  public UiContainer(JsonNode report) {
    this.report = report;
  }

  public String getUrlStub() {
    return report.path("urlStub").asText();
  }

  public String getName() {
    return report.path("name").asText();
  }

  public boolean isTaskReport() {
    return report.path("taskReport").asBoolean();
  }

  public String getInterfaceUuid() {
    return report.path("interfaceUuid").asText(null);
  }
}
