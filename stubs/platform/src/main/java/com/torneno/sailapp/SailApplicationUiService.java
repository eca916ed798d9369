// Stand-in for the platform's SAIL application evaluation: a UI labelled with the application's url stub, the
// posted UI's label, or the expression, holding the application's fields, overrides and client state.
package com.torneno.sailapp;

import com.talsatra.uri.UriTemplate;
import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.TalsatraScriptContext;
import com.torneno.platform.SailUi;
import com.torneno.sail.FormFormats;
import com.torneno.sail.MetricsCollector;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.UiConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public interface SailApplicationUiService {
  default TypedValue evaluateUi(LegacySailApplicationFacade facade, TypedValue previousUi, SailXrayLoggingData sailXrayLoggingData,
      FormFormats format, ClientState clientState, MetricsCollector metricsCollector) {
    Map<String, Object> facts = new LinkedHashMap<>(facade.getApplicationFields());
    facts.put("reevaluationUri", facade.getReevaluationUrl());
    facts.put("applicationUriTemplate", facade.getApplicationUriTemplate());
    facts.put("format", format);
    facts.putAll(SailUi.bindings(facade.getClientState() != null ? facade.getClientState() : clientState));
    String label = String.valueOf(facade.getApplicationFields().get("urlStub"));
    return SailUi.ui(label, previousUi == null ? null : new UiConfig(previousUi, null), facts);
  }

  default TypedValue evaluateUi(TypedValue uiConfigTv, SailXrayLoggingData sailXrayLoggingData, FormFormats format,
      ClientState clientState, UriTemplate overrideApplicationUriTemplate, String reevaluationUri, ClientState effectiveClientState,
      MetricsCollector metricsCollector) {
    UiConfig posted = new UiConfig(uiConfigTv, null);
    Map<String, Object> facts = new LinkedHashMap<>();
    facts.put("reevaluationUri", reevaluationUri);
    facts.put("applicationUriTemplate", overrideApplicationUriTemplate);
    facts.put("format", format);
    facts.putAll(SailUi.bindings(effectiveClientState));
    return SailUi.ui(SailUi.label(posted), posted, facts);
  }

  default TypedValue evaluate(Expression expression, TalsatraScriptContext scriptContext) {
    return SailUi.ui(expression.toString(), null, scriptContext.getBindings());
  }
}
