// Stand-in for the platform's Tempo tab views: their URL parameters.
package com.torneno.tempo.common.shared.filters;

public final class ViewTab {
  private ViewTab() {
  }

  public enum Parameter {
    QUERY("q"), SORT_BY("sort");

    private final String key;

    Parameter(String key) {
      this.key = key;
    }

    public String getKey() {
      return key;
    }
  }
}
