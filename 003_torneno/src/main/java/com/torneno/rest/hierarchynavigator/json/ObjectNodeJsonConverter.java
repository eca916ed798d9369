package com.torneno.rest.hierarchynavigator.json;

import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.hierarchynavigator.json.HierarchyNode;
import com.torneno.hierarchynavigator.json.ObjectNode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a hierarchy navigator node tree as JSON: an object node with its fetched properties, a category
 * node with its name, each with its children.
 */
public class ObjectNodeJsonConverter {
  private static final String CHILDREN = "children";

  public String convertObjectNodeToJson(ObjectNode objectNode) {
    return toJson(objectNode).toString();
  }

  private JSONObject toJson(HierarchyNode node) {
    JSONObject json = new JSONObject();
    if (node instanceof ObjectNode) {
      json.put("nodeType", "object");
      // Properties that were not fetched or have no value are left out.
      for (ObjectPropertyName property : ObjectPropertyName.values()) {
        json.putOpt(propertyKey(property), ((ObjectNode) node).get(property));
      }
    } else {
      json.put("nodeType", "category");
      json.put("name", node.getName());
    }
    JSONArray children = new JSONArray();
    if (node.getChildren() != null) {
      for (HierarchyNode child : node.getChildren()) {
        children.put(toJson(child));
      }
    }
    json.put(CHILDREN, children);
    return json;
  }

  /** EDIT_LINK becomes "editLink". */
  private static String propertyKey(ObjectPropertyName property) {
    StringBuilder key = new StringBuilder();
    for (String part : property.name().toLowerCase().split("_")) {
      key.append(key.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
    }
    return key.toString();
  }
}
