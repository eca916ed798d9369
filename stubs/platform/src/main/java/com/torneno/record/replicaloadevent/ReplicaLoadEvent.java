// Stand-in for the platform's replica load event: one load of a record type's rows.
package com.torneno.record.replicaloadevent;

public interface ReplicaLoadEvent {
  String getRecordTypeUuid();

  long getStartTimeMs();

  ReplicaLoadEventStatus getStatus();

  Integer getTotalSourceRowsToSync();

  Integer getReplicaRowsWritten();
}
