// Stand-in support: the UI a stand-in SAIL evaluation returns, a UiConfig whose form is labelled with what was
// evaluated and holds one text field per fact (_cId = name); a reevaluation keeps the posted UI's uuid and
// counts its context up.
package com.torneno.platform;

import com.torneno.sail.contracts.SailClientState;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.FormLayout;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.namespace.QName;

public final class SailUi {
  private SailUi() {
  }

  public static TypedValue ui(String label, UiConfigLike<?> previous, Map<String, ?> facts) {
    Long textField = TypeRegistry.get(new QName(TypeRegistry.NS, "TextField")).getId();
    List<TypedValue> contents = new ArrayList<>();
    facts.forEach((name, value) -> {
      if (value != null) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("_cId", name);
        field.put("label", name);
        field.put("value", String.valueOf(value));
        contents.add(new TypedValue(textField, field));
      }
    });
    FormLayout layout = new FormLayout(null);
    layout.setLabel(label);
    layout.setContents(contents);
    UiConfig ui = new UiConfig((TypeService) null);
    boolean again = previous != null && previous.getUuid() != null;
    ui.setUuid(again ? previous.getUuid() : UUID.randomUUID().toString());
    ui.setContext(String.valueOf(again && previous.getContext() != null ? Long.parseLong(previous.getContext()) + 1 : 1));
    ui.setUi(layout);
    return ui.toTypedValue();
  }

  /** What an evaluation binds from a client state (none from a plain one). */
  public static Map<String, Object> bindings(Object clientState) {
    return clientState instanceof SailClientState ? ((SailClientState) clientState).getClientStateBindings() : Map.of();
  }

  /** The text fields' values of a posted UI, by _cId. */
  @SuppressWarnings("unchecked")
  public static Map<String, String> values(UiConfigLike<?> ui) {
    Map<String, String> values = new LinkedHashMap<>();
    Object layout = ui == null || ui.getUi() == null ? null : ui.getUi().getValue();
    Object contents = layout instanceof Map ? ((Map<String, Object>) layout).get("contents") : null;
    for (Object c : contents instanceof Object[] ? (Object[]) contents : new Object[0]) {
      Object f = c instanceof TypedValue ? ((TypedValue) c).getValue() : c;
      if (f instanceof Map && ((Map<String, Object>) f).get("_cId") != null) {
        values.put(String.valueOf(((Map<String, Object>) f).get("_cId")), String.valueOf(((Map<String, Object>) f).get("value")));
      }
    }
    return values;
  }

  /** The form label of a posted UI. */
  @SuppressWarnings("unchecked")
  public static String label(UiConfigLike<?> ui) {
    Object layout = ui == null || ui.getUi() == null ? null : ui.getUi().getValue();
    return layout instanceof Map ? (String) ((Map<String, Object>) layout).get("label") : null;
  }
}
