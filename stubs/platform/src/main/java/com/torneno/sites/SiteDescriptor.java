// Stand-in for the platform's site descriptor: name and urlStub.
package com.torneno.sites;

public class SiteDescriptor {
  private final String name;
  private final String urlStub;

  public SiteDescriptor(String name, String urlStub) {
    this.name = name;
    this.urlStub = urlStub;
  }

  public String getName() {
    return name;
  }

  public String getUrlStub() {
    return urlStub;
  }
}
