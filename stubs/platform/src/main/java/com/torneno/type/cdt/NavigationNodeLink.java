// Stand-in for the platform's NavigationNodeLink: an application base URL stub.
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.Map;

public class NavigationNodeLink extends Cdt implements LinkLike {
  public NavigationNodeLink(Map<String, Object> fields) {
    super("NavigationNodeLink", fields);
  }

  public String getBaseUrlStub() {
    return text("baseUrlStub");
  }
}
