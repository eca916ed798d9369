// Stand-in for the platform's mobile settings: push notifications on by default.
package com.torneno.suite.cfg;

public class MobileConfiguration {
  private boolean pushEnabled = true;

  public boolean isPushEnabled() {
    return pushEnabled;
  }
}
