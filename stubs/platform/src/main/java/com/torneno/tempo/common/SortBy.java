// Stand-in for the platform's news sort orders.
package com.torneno.tempo.common;

public enum SortBy {
  PUB_TIME_NEWEST_FIRST("-pubTime");

  private final String key;

  SortBy(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
