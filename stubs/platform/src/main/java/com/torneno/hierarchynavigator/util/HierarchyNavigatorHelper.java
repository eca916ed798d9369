// Stand-in for the platform's navigator helper: an object's related objects are those whose uuid its data file
// entry holds (its precedents) or, for dependents, those whose entries hold its uuid.
package com.torneno.hierarchynavigator.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.hierarchynavigator.ObjectNodeAndBreadcrumbs;
import com.torneno.hierarchynavigator.json.ObjectNode;
import com.torneno.object.TalsatraObjectListFacade.TalsatraObjectFacade;
import com.torneno.object.TalsatraObjectService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HierarchyNavigatorHelper {
  public List<ObjectNodeAndBreadcrumbs> getRelationshipNodes(String objectUuid, Long typeId, boolean dependents) {
    JsonNode base = TalsatraObjectService.objects().filter(o -> o.getKey().equals(typeId) && o.getValue().path("uuid").asText().equals(objectUuid))
        .map(Map.Entry::getValue).findFirst().orElseThrow(() -> new IllegalArgumentException("No object " + objectUuid));
    String text = base.toString();
    return TalsatraObjectService.objects().filter(o -> !o.getValue().path("uuid").asText().equals(objectUuid))
        .filter(o -> dependents ? o.getValue().toString().contains(objectUuid) : text.contains(o.getValue().path("uuid").asText()))
        .map(o -> new ObjectNodeAndBreadcrumbs(createObjectNode(new TalsatraObjectFacade(o.getKey(), o.getValue(), ObjectPropertyName.values())),
            List.of(base.path("name").asText())))
        .collect(Collectors.toList());
  }

  public ObjectNode createObjectNode(TalsatraObjectFacade objectFacade) {
    return new ObjectNode(objectFacade);
  }
}
