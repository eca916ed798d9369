// Stand-in for the platform's adapter of a client UiConfig as the previous UI.
package com.torneno.sail.server;

import com.torneno.sail.contracts.SailPreviousUiConfig;
import com.torneno.type.cdt.UiConfigLike;

public final class SailPreviousUiConfigAdapter {
  private SailPreviousUiConfigAdapter() {
  }

  public static SailPreviousUiConfig of(UiConfigLike<?> uiConfig) {
    return () -> uiConfig;
  }
}
