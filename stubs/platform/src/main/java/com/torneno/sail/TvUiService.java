// Stand-in for the platform's SAIL evaluation: the UI is a form labelled with the designer expression's text,
// holding a text field ("value") whose value and actions the client's previous UI carries over; the context counts
// the evaluations of one UI (uuid). An expression with unbalanced brackets or quotes does not parse. A site page's
// interface source evaluates itself.
package com.torneno.sail;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.platform.Records;
import com.torneno.platform.TypeRegistry;
import com.torneno.sail.contracts.SailPreviousUiConfig;
import com.torneno.sites.StandaloneInterfaceUiSource;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

public interface TvUiService {
  default TypedValue reevaluateUi(UiSource uiSource, SailPreviousUiConfig previousUiConfig) throws Exception {
    ServerUiSource source = (ServerUiSource) uiSource;
    String expression = source.getDesignerUiExpression().toString();
    if (!parses(expression)) {
      throw new ScriptException("The expression does not parse: " + expression);
    }
    Logger.getLogger(TvUiService.class).debug("Evaluating " + source.getPerformanceLogName());
    UiConfigLike<?> previous = previousUiConfig.getUiConfig();
    Map<String, Map<?, ?>> posted = new HashMap<>();
    if (previous != null) {
      collectComponents(previous.getUi(), posted);
    }
    Map<?, ?> value = posted.getOrDefault("value", Map.of());
    Map<String, Object> field = new LinkedHashMap<>();
    field.put("_cId", "value");
    field.put("label", "Value");
    field.put("value", value.containsKey("value") ? value.get("value") : "");
    if (value.get("actions") != null) {
      field.put("actions", Records.plain(value.get("actions")));
    }
    FormLayout layout = new FormLayout(null);
    layout.setLabel(expression);
    layout.setContents(List.of(new TypedValue(TypeRegistry.get(new QName(TypeRegistry.NS, "TextField")).getId(), field)));
    UiConfig ui = new UiConfig((TypeService) null);
    ui.setUuid(previous != null && previous.getUuid() != null ? previous.getUuid() : UUID.randomUUID().toString());
    ui.setContext(String.valueOf(previous == null || previous.getContext() == null ? 1 : Long.parseLong(previous.getContext()) + 1));
    ui.setUi(layout);
    return ui.toTypedValue();
  }

  default TypedValue reevaluateUi(StandaloneInterfaceUiSource uiSource, SailPreviousUiConfig previousUiConfig) {
    return uiSource.evaluate(previousUiConfig);
  }

  private static boolean parses(String expression) {
    Deque<Character> open = new ArrayDeque<>();
    boolean quoted = false;
    for (char c : expression.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
      } else if (!quoted && "([{".indexOf(c) >= 0) {
        open.push(c);
      } else if (!quoted && ")]}".indexOf(c) >= 0 && (open.isEmpty() || "([{".indexOf(open.pop()) != ")]}".indexOf(c))) {
        return false;
      }
    }
    return !quoted && open.isEmpty();
  }

  private static void collectComponents(Object value, Map<String, Map<?, ?>> components) {
    Object v = value instanceof TypedValue ? ((TypedValue) value).getValue() : value;
    if (v instanceof Map) {
      Map<?, ?> cdt = (Map<?, ?>) v;
      if (cdt.get("_cId") != null) {
        components.put(cdt.get("_cId").toString(), cdt);
      }
      cdt.values().forEach(child -> collectComponents(child, components));
    } else if (v instanceof Object[]) {
      for (Object child : (Object[]) v) {
        collectComponents(child, components);
      }
    }
  }
}
