// Stand-in for the platform's mobile settings: push notifications on, mobile offline off by default.
package com.torneno.suite.cfg;

public class MobileConfiguration {
  private boolean pushEnabled = true;
  private boolean mobileOfflineEnabled;

  public boolean isPushEnabled() {
    return pushEnabled;
  }

  public boolean isMobileOfflineEnabled() {
    return mobileOfflineEnabled;
  }
}
