// Stand-in for the platform's replica loader: copies a record type's rows of the data file into recordReplicas
// and records the load as that type's latest event in replicaLoadEvents (async: on another thread).
package com.torneno.record.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;
import com.torneno.record.data.recordloaders.ReplicaLoadContext;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;

import java.util.concurrent.CompletableFuture;

public interface BulkLoadEnqueuerService {
  default void loadAllRecordRows(SupportsReadOnlyReplicatedRecordType recordType, ReplicaLoadContext context) {
    JsonNode rows = RecordTypeDefinitionService.find("uuid", recordType.getUuid()).path("records");
    ObjectNode event = PlatformData.section("replicaLoadEvents").putObject(recordType.getUuid())
        .put("startTimeMs", System.currentTimeMillis()).put("cause", context.getCause().name())
        .put("status", ReplicaLoadEventStatus.RUNNING.name()).put("totalSourceRowsToSync", rows.size()).put("replicaRowsWritten", 0);
    PlatformData.section("recordReplicas").set(recordType.getUuid(), rows.deepCopy());
    event.put("replicaRowsWritten", rows.size()).put("status", ReplicaLoadEventStatus.COMPLETED.name());
  }

  default void loadAllRecordRowsAsync(SupportsReadOnlyReplicatedRecordType recordType, ReplicaLoadContext context) {
    CompletableFuture.runAsync(() -> loadAllRecordRows(recordType, context));
  }
}
