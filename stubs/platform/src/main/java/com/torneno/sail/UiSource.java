// Stand-in for the platform's SAIL UI source contract.
package com.torneno.sail;

import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.sail.contracts.SailClientState;

public interface UiSource {
  static TalsatraBindings addClientStateBindings(TalsatraBindings bindings, SailClientState clientState) {
    bindings.putAll(clientState.getClientStateBindings());
    return bindings;
  }
}
