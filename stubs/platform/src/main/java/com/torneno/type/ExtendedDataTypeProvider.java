// Stand-in for the platform's data type provider: the types of the platform's type registry.
package com.torneno.type;

import com.torneno.platform.TypeRegistry;
import com.torneno.suiteapi.type.Datatype;

import javax.xml.namespace.QName;

public interface ExtendedDataTypeProvider {
  default Datatype getType(Long id) {
    return TypeRegistry.get(id);
  }

  default Datatype getTypeByQualifiedName(QName qualifiedName) {
    return TypeRegistry.get(qualifiedName);
  }
}
