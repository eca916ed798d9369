// Stand-in for the platform's SiteInterfaceLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.SitePageLink;

import java.util.Map;

public class SiteInterfaceLink extends SitePageLink {
  public SiteInterfaceLink(Map<String, Object> fields) {
    super("SiteInterfaceLink", fields);
  }
}
