// Stand-in for the platform's sites x-ray settings: x-ray logging is off.
package com.torneno.sites.backend;

import com.torneno.common.clientstate.ClientState;

public class SiteXrayConfig {
  public boolean isXrayCapable(ClientState clientState) {
    return false;
  }
}
