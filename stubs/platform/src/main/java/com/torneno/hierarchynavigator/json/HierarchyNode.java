// Stand-in for the platform's navigator node: a name and child nodes.
package com.torneno.hierarchynavigator.json;

import java.util.List;

public interface HierarchyNode {
  String getName();

  List<HierarchyNode> getChildren();
}
