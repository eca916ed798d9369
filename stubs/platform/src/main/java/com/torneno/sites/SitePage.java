// Stand-in for the platform's site page, read from a page of a site in the data file: a page (its object type
// and uuid, its width) or a group of pages.
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.navigation.PageWidth;
import com.torneno.platform.TypeRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class SitePage {
  private final JsonNode page;
  private final List<SitePage> pages = new ArrayList<>();

  public SitePage(JsonNode page) {
    this.page = page;
    page.path("pages").forEach(p -> pages.add(new SitePage(p)));
  }

  public String getUrlStub() {
    return page.path("urlStub").asText();
  }

  public String getName() {
    return page.path("name").asText();
  }

  public boolean isGroup() {
    return page.path("group").asBoolean();
  }

  public String getObjectUuid() {
    return page.path("objectUuid").asText(null);
  }

  /** The object type as {NS}interface, {NS}processModel, {NS}recordType, {NS}report or {NS}rule. */
  public QName getObjectTypeQname() {
    return page.hasNonNull("objectType") ? new QName(TypeRegistry.NS, page.path("objectType").asText()) : null;
  }

  public PageWidth getPageWidth() {
    return PageWidth.valueOf(page.path("pageWidth").asText("STANDARD"));
  }

  public List<SitePage> getPages() {
    return pages;
  }
}
