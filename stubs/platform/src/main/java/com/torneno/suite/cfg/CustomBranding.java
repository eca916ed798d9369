// Stand-in for the platform's custom branding: the site name.
package com.torneno.suite.cfg;

public class CustomBranding {
  private final String sitename;

  public CustomBranding(String sitename) {
    this.sitename = sitename;
  }

  public String getSitename() {
    return sitename;
  }
}
