// Stand-in for the platform's type reference walk: the types asked for and every type their fields (and lists)
// reference, transitively.
package com.torneno.type.json;

import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.TypeService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatatypeReferences {
  private final TypeService typeService;

  public DatatypeReferences(TypeService typeService) {
    this.typeService = typeService;
  }

  public List<Datatype> getReferencedTypes(List<Long> typeIds) {
    Map<Long, Datatype> found = new LinkedHashMap<>();
    List<Long> todo = new ArrayList<>(typeIds);
    while (!todo.isEmpty()) {
      Datatype dt = typeService.getType(todo.remove(0));
      if (dt != null && found.putIfAbsent(dt.getId(), dt) == null) {
        if (dt.getTypeof() != null) {
          todo.add(dt.getTypeof());
        }
        for (NamedTypedValue field : dt.getInstanceProperties()) {
          todo.add(field.getInstanceType());
        }
      }
    }
    return new ArrayList<>(found.values());
  }
}
