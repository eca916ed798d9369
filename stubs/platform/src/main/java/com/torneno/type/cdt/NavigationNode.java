// Stand-in for the platform's navigation node: a site page or page group (name, urlStub, object type,
// children, object inputs and foreign attributes); as a NavigationNode typed value's value, a Map that also holds
// the object uuid and page width, and the foreign attributes under "@attributes" / "@anyAttribute".
package com.torneno.type.cdt;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class NavigationNode {
  private String name;
  private String urlStub;
  private String objectType;
  private String objectUuid;
  private String pageWidth;
  private List<NavigationNode> children = new ArrayList<>();
  private List<?> objectInputs = new ArrayList<>();
  private final Map<QName, String> foreignAttributes = new LinkedHashMap<>();

  /** The nodes of a data file site's pages: {urlStub, name, objectType} or {urlStub, name, group, pages}. */
  public static List<NavigationNode> of(JsonNode pages) {
    List<NavigationNode> nodes = new ArrayList<>();
    for (JsonNode p : pages) {
      NavigationNode node = new NavigationNode();
      node.name = p.path("name").asText();
      node.urlStub = p.path("urlStub").asText();
      node.objectType = p.path("objectType").textValue();
      node.objectUuid = p.path("objectUuid").textValue();
      node.pageWidth = p.path("pageWidth").textValue();
      node.children = of(p.path("pages"));
      nodes.add(node);
    }
    return nodes;
  }

  public String getName() {
    return name;
  }

  public String getUrlStub() {
    return urlStub;
  }

  public String getObjectType() {
    return objectType;
  }

  public List<NavigationNode> getChildren() {
    return children;
  }

  public List<?> getObjectInputs() {
    return objectInputs;
  }

  public void setObjectInputs(List<?> objectInputs) {
    this.objectInputs = objectInputs;
  }

  public Map<QName, String> getForeignAttributes() {
    return foreignAttributes;
  }

  public Map<String, Object> toTypedValue_Value() {
    Map<String, Object> value = new LinkedHashMap<>();
    value.put("urlStub", urlStub);
    value.put("name", name);
    value.put("objectType", objectType);
    value.put("objectUuid", objectUuid);
    value.put("pageWidth", pageWidth);
    value.put("children", children.stream().map(NavigationNode::toTypedValue_Value).toArray());
    if (!foreignAttributes.isEmpty()) {
      Map<String, Object> any = new LinkedHashMap<>();
      foreignAttributes.forEach((k, v) -> any.put(k.toString(), v));
      value.put("@attributes", Map.of("@anyAttribute", any));
    }
    return value;
  }
}
