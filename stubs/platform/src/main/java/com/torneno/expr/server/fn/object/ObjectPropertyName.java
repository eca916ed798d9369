// Stand-in for the platform's object property names.
package com.torneno.expr.server.fn.object;

public enum ObjectPropertyName {
  ID, TYPE_ID, UUID, NAME, EDIT_LINK, IS_DATA_SOURCE, RESOURCE, INTEGRATION_TYPE
}
