// Stand-in for the platform's portal URL key request: a portal uuid and key version (read by Gson).
package com.torneno.portal.symmetrickey;

public class PortalUrlKeyRequest {
  private String portalUuid;
  private long version;

  public String getPortalUuid() {
    return portalUuid;
  }

  public long getVersion() {
    return version;
  }
}
