// Stand-in for the platform's data type description: id, qualified name, its list type and, for a
// composite type, its fields (name and type id) in order.
package com.torneno.suiteapi.type;

import javax.xml.namespace.QName;

public interface Datatype extends DatatypeProperties {
  Long getId();

  QName getQualifiedName();

  Long getList();

  Long getTypeof();

  NamedTypedValue[] getInstanceProperties();
}
