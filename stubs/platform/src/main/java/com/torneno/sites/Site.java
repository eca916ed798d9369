// Stand-in for the platform's site: a data file site with its top-level pages; toCdt gives its navigation value.
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.services.ServiceContext;
import com.torneno.type.cdt.NavigationNode;

import java.util.ArrayList;
import java.util.List;

public class Site extends SiteSummary {
  public Site(JsonNode site) {
    super(site);
  }

  public List<SitePage> getPages() {
    List<SitePage> pages = new ArrayList<>();
    site.path("pages").forEach(p -> pages.add(new SitePage(p)));
    return pages;
  }

  public com.torneno.type.cdt.Site toCdt(ServiceContext sc) {
    com.torneno.type.cdt.Site cdt = new com.torneno.type.cdt.Site();
    cdt.setName(site.path("name").asText());
    cdt.setUrlStub(getUrlStub());
    cdt.setDisplayName(site.path("displayName").textValue());
    cdt.setIsStaticDisplayName(site.path("staticDisplayName").asBoolean(true));
    cdt.setPages(NavigationNode.of(site.path("pages")));
    return cdt;
  }
}
