// Stand-in for the platform's site, read from the data file's "sites": its pages in order, as a Site value
// with one navigation node per page.
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.services.ServiceContext;
import com.torneno.type.cdt.NavigationNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Site {
  private final JsonNode site;
  private final List<SitePage> pages = new ArrayList<>();

  public Site(JsonNode site) {
    this.site = site;
    site.path("pages").forEach(p -> pages.add(new SitePage(p)));
  }

  public String getUuid() {
    return site.path("uuid").asText();
  }

  public String getUrlStub() {
    return site.path("urlStub").asText();
  }

  public boolean getShowRecordNews() {
    return site.path("showRecordNews").asBoolean();
  }

  public List<SitePage> getPages() {
    return pages;
  }

  public com.torneno.type.cdt.Site toCdt(ServiceContext sc) {
    Map<String, Object> fields = new LinkedHashMap<>();
    for (String f : new String[] {"uuid", "urlStub", "name", "displayName"}) {
      fields.put(f, site.path(f).asText(null));
    }
    com.torneno.type.cdt.Site cdt = new com.torneno.type.cdt.Site(fields);
    pages.forEach(p -> cdt.getPages().add(node(p)));
    return cdt;
  }

  private static NavigationNode node(SitePage page) {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("urlStub", page.getUrlStub());
    fields.put("name", page.getName());
    fields.put("objectType", page.getObjectTypeQname() == null ? null : page.getObjectTypeQname().getLocalPart());
    fields.put("objectUuid", page.getObjectUuid());
    fields.put("pageWidth", page.isGroup() ? null : page.getPageWidth().name());
    NavigationNode node = new NavigationNode(fields);
    page.getPages().forEach(p -> node.getChildren().add(node(p)));
    return node;
  }
}
