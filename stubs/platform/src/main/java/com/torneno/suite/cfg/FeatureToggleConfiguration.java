// Stand-in for the platform's feature toggles: all off unless the data file turns one on.
package com.torneno.suite.cfg;

public class FeatureToggleConfiguration {
  private boolean devEndpointsEnabled;

  public boolean isDevEndpointsEnabled() {
    return devEndpointsEnabled;
  }
}
