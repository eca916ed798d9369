// Stand-in for the platform's object selection: fetches the chosen properties of the selected objects.
package com.torneno.object;

import com.torneno.expr.server.fn.object.ObjectPropertyName;

public interface TalsatraObjectSelection {
  TalsatraObjectSelectionResult getAll(ObjectPropertyName[] properties);
}
