// Stand-in for the platform's NestedChoice value: a choice's label, value (path), type id and whether it is selected.
package com.torneno.type.cdt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NestedChoice extends AbstractCdt {
  public NestedChoice(String label, String value, Long typeId, boolean selected) {
    super("NestedChoice", fields(label, value, typeId, selected));
  }

  private static Map<String, Object> fields(String label, String value, Long typeId, boolean selected) {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("label", label);
    fields.put("value", value);
    fields.put("typeId", typeId);
    fields.put("selected", selected);
    return fields;
  }
}
