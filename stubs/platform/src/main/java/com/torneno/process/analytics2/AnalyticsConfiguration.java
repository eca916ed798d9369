// Stand-in for the platform's analytics settings: task counts on unless the data file turns them off.
package com.torneno.process.analytics2;

public class AnalyticsConfiguration {
  private boolean taskCountEnabled = true;

  public boolean isTaskCountEnabled() {
    return taskCountEnabled;
  }
}
