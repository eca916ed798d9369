// Stand-in for the platform's SiteRecordTypeLink: a site and page URL stub and a search term.
package com.torneno.type.cdt;

import com.torneno.platform.SitePageLink;

import java.util.Map;

public class SiteRecordTypeLink extends SitePageLink {
  public SiteRecordTypeLink(Map<String, Object> fields) {
    super("SiteRecordTypeLink", fields);
  }

  public String getSearchTerm() {
    return text("searchTerm") == null ? "" : text("searchTerm");
  }
}
