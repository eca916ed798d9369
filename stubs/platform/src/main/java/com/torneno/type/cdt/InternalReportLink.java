// Stand-in for the platform's InternalReportLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.SitePageLink;

import java.util.Map;

public class InternalReportLink extends SitePageLink {
  public InternalReportLink(Map<String, Object> fields) {
    super("InternalReportLink", fields);
  }
}
