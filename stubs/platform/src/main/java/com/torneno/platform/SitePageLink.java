// Stand-in support: the platform's links to a site page (a site and a page URL stub).
package com.torneno.platform;

import com.torneno.type.cdt.LinkLike;

import java.util.Map;

public class SitePageLink extends Cdt implements LinkLike {
  protected SitePageLink(String type, Map<String, Object> fields) {
    super(type, fields);
  }

  public String getUrlStub() {
    return text("urlStub");
  }

  public String getPageUrlStub() {
    return text("pageUrlStub");
  }
}
