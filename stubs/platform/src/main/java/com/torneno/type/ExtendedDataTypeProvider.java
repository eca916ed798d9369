// Stand-in for the platform's data type provider: a marker handed to JsonContext.
package com.torneno.type;

public interface ExtendedDataTypeProvider {
}
