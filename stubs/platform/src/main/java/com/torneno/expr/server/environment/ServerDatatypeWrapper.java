// Stand-in for the platform's server data type as a portable one.
package com.torneno.expr.server.environment;

import com.torneno.core.type.PortableDatatype;
import com.torneno.suiteapi.type.Datatype;

public record ServerDatatypeWrapper(Datatype datatype) implements PortableDatatype {
}
