// Stand-in for the platform's SiteInterfaceLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public class SiteInterfaceLink extends Cdt implements LinkLike {
  public SiteInterfaceLink(Map<String, Object> fields) {
    super("SiteInterfaceLink", fields);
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
}
