// Stand-in for the platform's site navigation node: a page's stub, name, object and width, its child pages and
// its foreign attributes (kept in the value under "@attributes" / "@anyAttribute").
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class NavigationNode extends Cdt {
  private final Map<QName, String> foreignAttributes = new LinkedHashMap<>();
  private final List<NavigationNode> children = new ArrayList<>();

  public NavigationNode(Map<String, Object> fields) {
    super("NavigationNode", fields);
  }

  public Map<QName, String> getForeignAttributes() {
    return foreignAttributes;
  }

  public List<NavigationNode> getChildren() {
    return children;
  }

  public Map<String, Object> toTypedValue_Value() {
    Map<String, Object> value = new LinkedHashMap<>(fields);
    value.put("children", children.stream().map(NavigationNode::toTypedValue_Value).toArray());
    if (!foreignAttributes.isEmpty()) {
      Map<String, Object> any = new LinkedHashMap<>();
      foreignAttributes.forEach((k, v) -> any.put(k.toString(), v));
      value.put("@attributes", Map.of("@anyAttribute", any));
    }
    return value;
  }
}
