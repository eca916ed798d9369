// Stand-in for the platform's replica load event reader: the latest event per record type in replicaLoadEvents.
package com.torneno.record.replicaloadevent.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.ReplicaLoadEventStatus;

import java.util.List;
import java.util.stream.Collectors;

public interface ReplicaLoadEventReadService<T extends ReplicaLoadEvent> {
  @SuppressWarnings("unchecked")
  default List<T> getReplicaLoadEventsForRecordTypeUuids(List<String> recordTypeUuids) {
    JsonNode events = PlatformData.section("replicaLoadEvents").deepCopy();
    return recordTypeUuids.stream().filter(events::has).map(uuid -> (T) new Event(uuid, events.get(uuid))).collect(Collectors.toList());
  }

  record Event(String getRecordTypeUuid, JsonNode event) implements ReplicaLoadEvent {
    public long getStartTimeMs() {
      return event.path("startTimeMs").asLong();
    }

    public ReplicaLoadEventStatus getStatus() {
      return ReplicaLoadEventStatus.valueOf(event.path("status").asText());
    }

    public Integer getTotalSourceRowsToSync() {
      return event.path("totalSourceRowsToSync").asInt();
    }

    public Integer getReplicaRowsWritten() {
      return event.path("replicaRowsWritten").asInt();
    }
  }
}
