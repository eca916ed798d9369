// Stand-in for the platform's UI configuration contract: the UI's id, state and component tree.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypedValue;

public interface UiConfigLike<T> {
  String getUuid();

  String getContext();

  TypedValue getUi();
}
