// Stand-in for the platform's SiteRecordTypeLink: a site and page URL stub and a search term.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public class SiteRecordTypeLink extends Cdt implements LinkLike {
  public SiteRecordTypeLink(Map<String, Object> fields) {
    super("SiteRecordTypeLink", fields);
  }

  @Override
  public String getLabel() {
    return text("label");
  }

  public String getUrlStub() {
    return text("urlStub");
  }

  public String getPageUrlStub() {
    return text("pageUrlStub");
  }

  public String getSearchTerm() {
    return text("searchTerm") == null ? "" : text("searchTerm");
  }
}
