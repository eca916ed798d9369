// Stand-in for the platform's navigator category: a named group of object nodes.
package com.torneno.hierarchynavigator.json;

import java.util.List;

public class CategoryNode implements HierarchyNode {
  private final String name;
  private final List<HierarchyNode> children;

  public CategoryNode(String name, List<HierarchyNode> children) {
    this.name = name;
    this.children = children;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List<HierarchyNode> getChildren() {
    return children;
  }
}
