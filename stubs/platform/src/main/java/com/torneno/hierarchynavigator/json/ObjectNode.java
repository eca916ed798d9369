// Stand-in for the platform's navigator object node: an object's fetched properties and its child nodes.
package com.torneno.hierarchynavigator.json;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.TalsatraObjectListFacade.TalsatraObjectFacade;

import java.util.ArrayList;
import java.util.List;

public class ObjectNode implements HierarchyNode {
  private final TalsatraObjectFacade object;
  private List<HierarchyNode> children = new ArrayList<>();

  public ObjectNode(TalsatraObjectFacade object) {
    this.object = object;
  }

  public Object get(ObjectPropertyName property) {
    return object.get(property);
  }

  @Override
  public String getName() {
    return (String) get(ObjectPropertyName.NAME);
  }

  public Long getTypeId() {
    return (Long) get(ObjectPropertyName.TYPE_ID);
  }

  @Override
  public List<HierarchyNode> getChildren() {
    return children;
  }

  public void setChildren(List<HierarchyNode> children) {
    this.children = children;
  }
}
