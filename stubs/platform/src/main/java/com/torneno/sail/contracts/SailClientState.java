// Stand-in for the platform's SAIL client state contract: the values an evaluation binds from the client state.
package com.torneno.sail.contracts;

import java.util.Map;

public interface SailClientState {
  Map<String, Object> getClientStateBindings();
}
