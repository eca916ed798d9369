// Stand-in for the platform's report UI evaluation: a UI labelled with the report's interface expression (the
// data file's "interfaces"), with the report, the client state's site, page and width and the reevaluation URI.
package com.torneno.uicontainer.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.common.clientstate.ClientState;
import com.torneno.platform.ContentStore;
import com.torneno.platform.SailUi;
import com.torneno.sail.FormFormats;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.uicontainer.UiContainer;

import java.util.LinkedHashMap;
import java.util.Map;

public class UiContainerUiBuilder {
  public TypedValue getUi(UiContainer container, FormFormats format, ClientState clientState, String reevaluationUri,
      UiConfigLike<?> previous) {
    Map<String, Object> facts = new LinkedHashMap<>();
    facts.put("report", container.getName());
    facts.put("taskReport", container.isTaskReport());
    facts.putAll(SailUi.bindings(clientState));
    facts.put("format", format);
    facts.put("reevaluationUri", reevaluationUri);
    JsonNode ui = ContentStore.find("interfaces", "uuid", container.getInterfaceUuid());
    String label = ui == null ? container.getName() : ui.path("expression").asText(container.getName());
    return SailUi.ui(label, previous, facts);
  }
}
