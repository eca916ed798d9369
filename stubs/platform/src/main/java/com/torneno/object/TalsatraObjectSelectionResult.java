// Stand-in for the platform's object selection result.
package com.torneno.object;

public interface TalsatraObjectSelectionResult {
  TalsatraObjectListFacade getListFacade();
}
