package com.torneno.rest.shared;

import com.torneno.core.expr.portable.cdt.UiComponentsDeltaConstants;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Partial rendering: remembers the last "ui" sent for each UI uuid. When the same UI is rendered
 * again with the same components (by "_cId"), only the components that changed, or that the client
 * marked dirty, are sent, as a UiComponentsDelta.
 */
public final class PartialRenderingService {
  /**
   * The component types that clients without React support can replace on their own.
   */
  static final Set<String> WHITELIST = Set.of("TextField");
  private static final int MAX_UIS = 1000;
  private static final Map<String, Object> LAST_UI = Collections.synchronizedMap(new LinkedHashMap<String, Object>(16, 0.75f, true) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
      return size() > MAX_UIS;
    }
  });

  private PartialRenderingService() {
  }

  /**
   * Returns null when no delta applies: no uuid, a first render, changed components, a change
   * outside the components or, with enforceWhitelist, a modified component outside the whitelist.
   */
  public static Object getUiComponentsDelta(String uuid, Object ui, Set<String> dirtyComponentIds, JsonContext ctx, boolean enforceWhitelist) {
    if (uuid == null || ui == null) {
      return null;
    }
    Object previous = LAST_UI.put(uuid, ui);
    if (previous == null) {
      return null;
    }
    Map<String, Object> before = components(previous);
    Map<String, Object> after = components(ui);
    if (after.isEmpty() || !before.keySet().equals(after.keySet()) || !withoutComponents(previous).equals(withoutComponents(ui))) {
      return null;
    }
    List<Object> modified = new ArrayList<>();
    for (Map.Entry<String, Object> component : after.entrySet()) {
      if (dirtyComponentIds.contains(component.getKey()) || !component.getValue().equals(before.get(component.getKey()))) {
        String type = (String) JsonObject.get(component.getValue(), "#t");
        if (enforceWhitelist && !WHITELIST.contains(ctx.getDatatype(type).getQualifiedName().getLocalPart())) {
          return null;
        }
        modified.add(component.getValue());
      }
    }
    Map<String, Object> delta = new LinkedHashMap<>();
    String uiType = (String) JsonObject.get(ui, "#t");
    delta.put("#t", uiType != null && uiType.startsWith("{") ? UiComponentsDeltaConstants.QNAME.toString()
        : UiComponentsDeltaConstants.QNAME.getLocalPart());
    delta.put("modifiedComponents", modified);
    return delta;
  }

  private static Map<String, Object> components(Object json) {
    Map<String, Object> components = new LinkedHashMap<>();
    collect(json, components);
    return components;
  }

  // The UI with each outermost component replaced by its "_cId", so that a change outside the components is seen.
  private static Object withoutComponents(Object json) {
    if (json instanceof Map) {
      Object id = ((Map<?, ?>) json).get("_cId");
      if (id != null) {
        return id.toString();
      }
      Map<Object, Object> rest = new LinkedHashMap<>();
      ((Map<?, ?>) json).forEach((k, v) -> rest.put(k, withoutComponents(v)));
      return rest;
    } else if (json instanceof List) {
      List<Object> rest = new ArrayList<>();
      ((List<?>) json).forEach(v -> rest.add(withoutComponents(v)));
      return rest;
    }
    return json;
  }

  private static void collect(Object json, Map<String, Object> components) {
    if (json instanceof Map) {
      Object id = ((Map<?, ?>) json).get("_cId");
      if (id != null) {
        components.put(id.toString(), json);
      }
      ((Map<?, ?>) json).values().forEach(v -> collect(v, components));
    } else if (json instanceof List) {
      ((List<?>) json).forEach(v -> collect(v, components));
    }
  }
}
