// Stand-in for the platform's portable data type: a data type as the offline client reads it.
package com.torneno.core.type;

import com.torneno.suiteapi.type.Datatype;

public interface PortableDatatype {
  Datatype datatype();
}
