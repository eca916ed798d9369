// Stand-in for the platform's navigation node: a site page or page group (name, urlStub, object type,
// children, object inputs and foreign attributes).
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
}
