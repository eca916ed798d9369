// Stand-in for the platform's navigator result of an object type: the base node with its related nodes as children.
package com.torneno.hierarchynavigator.json;

import com.torneno.hierarchynavigator.ObjectNodeAndBreadcrumbs;
import com.torneno.object.TalsatraObjectListFacade.TalsatraObjectFacade;
import com.torneno.services.ServiceContext;

import java.util.List;

public interface ObjectHierarchyNodeResult {
  ObjectNode createAndSetCategories(TalsatraObjectFacade baseObject, List<ObjectNodeAndBreadcrumbs> precedentNodes, ServiceContext sc);
}
