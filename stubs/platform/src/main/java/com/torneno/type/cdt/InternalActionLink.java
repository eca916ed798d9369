// Stand-in for the platform's InternalActionLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.SitePageLink;

import java.util.Map;

public class InternalActionLink extends SitePageLink {
  public InternalActionLink(Map<String, Object> fields) {
    super("InternalActionLink", fields);
  }
}
