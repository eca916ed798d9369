// Stand-in for the platform's InternalReportLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public class InternalReportLink extends Cdt implements LinkLike {
  public InternalReportLink(Map<String, Object> fields) {
    super("InternalReportLink", fields);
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
