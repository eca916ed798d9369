// Stand-in for the platform's designer record type DTO: uuid, url stub, name and the fields' names and types.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesignerDtoRecordType extends AbstractCdt {
  public DesignerDtoRecordType(TypedValue value, TypeService typeService) {
    super("DesignerDtoRecordType", value);
  }

  /** The DTO as a record type definition's fields: uuid, urlStub, name and fields [{name, type}]. */
  public Map<String, Object> definition() {
    Map<String, Object> definition = new LinkedHashMap<>(fields);
    Object[] names = (Object[]) definition.remove("fieldNames");
    Object[] types = (Object[]) definition.remove("fieldTypes");
    List<Map<String, Object>> recordFields = new ArrayList<>();
    for (int i = 0; names != null && i < names.length; i++) {
      recordFields.add(Map.of("name", names[i], "type", types[i]));
    }
    definition.put("fields", recordFields);
    return definition;
  }
}
