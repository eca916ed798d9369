// Stand-in for the platform's data type properties: the type id.
package com.torneno.suiteapi.type;

public interface DatatypeProperties {
  Long getId();
}
