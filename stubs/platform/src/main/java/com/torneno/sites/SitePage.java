// Stand-in for the platform's site page: a page of a data file site (a group page has no object).
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;

public class SitePage {
  private final JsonNode page;

  public SitePage(JsonNode page) {
    this.page = page;
  }

  public String getObjectUuid() {
    return page.path("objectUuid").textValue();
  }
}
