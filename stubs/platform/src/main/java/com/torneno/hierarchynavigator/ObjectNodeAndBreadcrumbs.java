// Stand-in for the platform's related node with the names of the path that leads to it.
package com.torneno.hierarchynavigator;

import com.torneno.hierarchynavigator.json.ObjectNode;

import java.util.List;

public class ObjectNodeAndBreadcrumbs {
  private final ObjectNode objectNode;
  private final List<String> breadcrumbs;

  public ObjectNodeAndBreadcrumbs(ObjectNode objectNode, List<String> breadcrumbs) {
    this.objectNode = objectNode;
    this.breadcrumbs = breadcrumbs;
  }

  public ObjectNode getObjectNode() {
    return objectNode;
  }

  public List<String> getBreadcrumbs() {
    return breadcrumbs;
  }
}
