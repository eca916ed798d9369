// Stand-in for the platform's schema embedding hook: asked for each composite type a conversion visits.
package com.torneno.type.json;

import com.torneno.suiteapi.type.Datatype;

public interface EmbeddedSchemaCallback {
  boolean embedDatatype(Datatype dt);
}
