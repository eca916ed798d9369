// Stand-in for the platform's Tempo paths.
package com.torneno.tempo.common;

public final class TempoUris {
  private TempoUris() {
  }

  public static String regionalSettings() {
    return "rest/user/settings/regional";
  }
}
