// Stand-in for the platform's data type description: a marker the JSON helpers pass through.
package com.torneno.suiteapi.type;

public interface Datatype {
}
