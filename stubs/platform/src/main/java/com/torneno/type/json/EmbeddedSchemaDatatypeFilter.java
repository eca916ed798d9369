// Stand-in for the platform's schema filter: embeds the types the client has not cached, records all visited.
package com.torneno.type.json;

import com.torneno.suiteapi.type.Datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class EmbeddedSchemaDatatypeFilter implements EmbeddedSchemaCallback {
  private final TreeSet<Long> cachedIds;
  private final List<Datatype> visited = new ArrayList<>();

  public EmbeddedSchemaDatatypeFilter(TreeSet<Long> cachedIds) {
    this.cachedIds = cachedIds;
  }

  @Override
  public boolean embedDatatype(Datatype dt) {
    visited.add(dt);
    return !cachedIds.contains(dt.getId());
  }

  public List<Datatype> getVisitedDatatypes() {
    return visited;
  }
}
