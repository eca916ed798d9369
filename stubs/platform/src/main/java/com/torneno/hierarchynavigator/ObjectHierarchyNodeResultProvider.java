// Stand-in for the platform's navigator results: sites and record types group their related objects into one
// category per object type; other types have none.
package com.torneno.hierarchynavigator;

import com.torneno.hierarchynavigator.json.CategoryNode;
import com.torneno.hierarchynavigator.json.HierarchyNode;
import com.torneno.hierarchynavigator.json.ObjectHierarchyNodeResult;
import com.torneno.hierarchynavigator.json.ObjectNode;
import com.torneno.object.TalsatraObjectService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public interface ObjectHierarchyNodeResultProvider {
  default ObjectHierarchyNodeResult get(Long typeId) {
    if (!List.of("sites", "recordTypes").contains(TalsatraObjectService.OBJECT_TYPES.get(typeId))) {
      return null;
    }
    return (base, precedents, sc) -> {
      Map<Long, List<HierarchyNode>> byType = precedents.stream().map(ObjectNodeAndBreadcrumbs::getObjectNode)
          .collect(Collectors.groupingBy(ObjectNode::getTypeId, TreeMap::new, Collectors.toList()));
      ObjectNode node = new ObjectNode(base);
      node.setChildren(byType.entrySet().stream().map(e -> new CategoryNode(
          TalsatraObjectService.OBJECT_TYPES.get(e.getKey()), e.getValue())).collect(Collectors.toList()));
      return node;
    };
  }
}
