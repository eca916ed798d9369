// Stand-in for the platform's SAIL application evaluation: a UiConfig whose form is labelled with the
// application's urlStub, whose context is the client state's site and whose one link is the reevaluation URL.
package com.torneno.sailapp;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.sail.FormFormats;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.UiConfig;

import java.util.List;
import java.util.Map;

public interface SailApplicationUiService {
  default TypedValue evaluateUi(LegacySailApplicationFacade facade, Object previousUi, SailXrayLoggingData xray, FormFormats format,
      ClientState clientState, Object uiContext) {
    FormLayout layout = new FormLayout(null);
    layout.setLabel(String.valueOf(facade.getApplicationFields().get("urlStub")));
    layout.setContents(List.of());
    UiConfig ui = new UiConfig((TypeService) null);
    ui.setContext(clientState.getClientStateField(ClientState.StateField.SITE_URL_STUB));
    ui.setUi(layout);
    ui.setLinks(List.of(new Link(Map.of("label", "reevaluate", "uri", String.valueOf(facade.getReevaluationUrl())))));
    return ui.toTypedValue();
  }
}
