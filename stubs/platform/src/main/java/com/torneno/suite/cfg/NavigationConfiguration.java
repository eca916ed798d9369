// Stand-in for the platform's navigation settings: the Tempo applications menu on unless the data file turns it off.
package com.torneno.suite.cfg;

public class NavigationConfiguration {
  private boolean tempoApplicationsMenuEnabled = true;

  public boolean isTempoApplicationsMenuEnabled() {
    return tempoApplicationsMenuEnabled;
  }
}
