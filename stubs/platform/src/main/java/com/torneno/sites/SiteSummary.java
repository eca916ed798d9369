// Stand-in for the platform's site summary: a data file site's urlStub and its Tempo link and tasks visibility
// ("tempoVisibility"/"tasksVisibility": SHOW | HIDE | GROUPS, with "tempoViewerGroups"/"tasksViewerGroups" ids).
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.common.FieldVisibility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SiteSummary {
  protected final JsonNode site;

  public SiteSummary(JsonNode site) {
    this.site = site;
  }

  public String getUrlStub() {
    return site.path("urlStub").asText();
  }

  public FieldVisibility getTempoLinkVisibility() {
    return FieldVisibility.valueOf(site.path("tempoVisibility").asText("SHOW"));
  }

  public Collection<String> getTempoLinkViewerGroupUuids() {
    return texts(site.path("tempoViewerGroups"));
  }

  public FieldVisibility getTasksInSitesVisibility() {
    return FieldVisibility.valueOf(site.path("tasksVisibility").asText("SHOW"));
  }

  public Collection<String> getTasksInSitesViewerGroupUuids() {
    return texts(site.path("tasksViewerGroups"));
  }

  private static List<String> texts(JsonNode array) {
    List<String> texts = new ArrayList<>();
    array.forEach(t -> texts.add(t.asText()));
    return texts;
  }
}
