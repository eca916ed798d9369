// Stand-in for the platform's InternalActionLink: a site and page URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public class InternalActionLink extends Cdt implements LinkLike {
  public InternalActionLink(Map<String, Object> fields) {
    super("InternalActionLink", fields);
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
