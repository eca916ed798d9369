// Stand-in for the platform's environments: each one's path under the suite.
package com.torneno.ap2.environment;

public final class EnvironmentUtils {
  private EnvironmentUtils() {
  }

  public enum Environment {
    APPS_PORTAL("apps");

    private final String path;

    Environment(String path) {
      this.path = path;
    }

    @Override
    public String toString() {
      return path;
    }
  }
}
