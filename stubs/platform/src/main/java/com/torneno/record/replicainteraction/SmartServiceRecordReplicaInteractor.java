// Stand-in for the platform's record replica lookup: an entity is replicated when the data file marks it so.
package com.torneno.record.replicainteraction;

import com.torneno.type.external.writetodatastore.WriteToDataStoreCore;

public class SmartServiceRecordReplicaInteractor {
  public boolean isEntityReplicated(String entityId) {
    return WriteToDataStoreCore.entity(entityId).path("replicated").asBoolean();
  }
}
