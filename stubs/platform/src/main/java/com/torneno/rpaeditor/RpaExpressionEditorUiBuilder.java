// Stand-in for the platform's expression editor UI: a form echoing the initial expression and bindings;
// a reevaluation returns the UI it was given.
package com.torneno.rpaeditor;

import com.torneno.common.clientstate.ClientState;
import com.torneno.core.data.Dictionary;
import com.torneno.sail.FormFormats;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;

public class RpaExpressionEditorUiBuilder {
  public TypedValue buildInitialUi(FormFormats format, ClientState clientState, String initialExpression,
      Dictionary variableBindings, Dictionary locationContext) {
    UiConfig ui = new UiConfig((TypeService) null);
    FormLayout layout = new FormLayout(null);
    layout.setLabel(initialExpression + (variableBindings == null ? "" : " " + variableBindings.asMap()));
    ui.setUi(layout);
    return ui.toTypedValue();
  }

  public TypedValue buildReevalUi(FormFormats format, ClientState clientState, UiConfigLike<Link> reevalUiConfig) {
    return ((UiConfig) reevalUiConfig).toTypedValue();
  }
}
