// Stand-in for the platform's connected system template description: its name and logos.
package com.torneno.connectedsystems.templateframework.registry.v2;

public class ConnectedSystemInfo {
  private final String name;
  private final CstLogoInfo cstLogoInfo;

  public ConnectedSystemInfo(String name, CstLogoInfo cstLogoInfo) {
    this.name = name;
    this.cstLogoInfo = cstLogoInfo;
  }

  public String getName() {
    return name;
  }

  public CstLogoInfo getCstLogoInfo() {
    return cstLogoInfo;
  }
}
