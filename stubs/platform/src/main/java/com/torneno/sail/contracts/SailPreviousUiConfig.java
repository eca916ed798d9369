// Stand-in for the platform's previous UI of a reevaluation: the client's UiConfig, none for a first render.
package com.torneno.sail.contracts;

import com.torneno.type.cdt.UiConfigLike;

public interface SailPreviousUiConfig {
  UiConfigLike<?> getUiConfig();

  static SailPreviousUiConfig empty() {
    return () -> null;
  }
}
