// Stand-in for the platform's data type serializer: a JSON list of each type's id, name, list-of id and fields.
package com.torneno.core.expr.portable;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.core.type.PortableDatatype;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;

import java.util.List;

public final class CdtSerializer {
  private CdtSerializer() {
  }

  public static String serializeDatatypes(List<PortableDatatype> datatypes) {
    ArrayNode json = PlatformData.MAPPER.createArrayNode();
    for (PortableDatatype portable : datatypes) {
      Datatype dt = portable.datatype();
      ObjectNode type = json.addObject().put("id", dt.getId()).put("name", dt.getQualifiedName().toString());
      if (dt.getTypeof() != null) {
        type.put("typeof", dt.getTypeof());
      }
      for (NamedTypedValue field : dt.getInstanceProperties()) {
        type.withArray("fields").addObject().put("name", field.getName()).put("typeId", field.getInstanceType());
      }
    }
    return json.toString();
  }
}
