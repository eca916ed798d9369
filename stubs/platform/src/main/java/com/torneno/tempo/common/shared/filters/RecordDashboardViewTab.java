// Stand-in for the platform's record view tabs.
package com.torneno.tempo.common.shared.filters;

public final class RecordDashboardViewTab {
  private RecordDashboardViewTab() {
  }

  public enum Tabs {
    SUMMARY("summary"), RELATED_ACTIONS("actions");

    private final String dashboardName;

    Tabs(String dashboardName) {
      this.dashboardName = dashboardName;
    }

    public String getDashboardName() {
      return dashboardName;
    }
  }
}
