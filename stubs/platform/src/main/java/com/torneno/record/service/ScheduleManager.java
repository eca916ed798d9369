// Stand-in for the platform's record sync scheduler: the next sync of each record type (uuid) in the data file's
// recordSyncSchedule, reset to now; a record type without a replica cannot be scheduled.
package com.torneno.record.service;

import com.torneno.platform.PlatformData;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;

public interface ScheduleManager {
  default void syncQuartzTrigger(SupportsReadOnlyReplicatedRecordType recordType) throws ScheduleManagerException {
    if (recordType instanceof RecordTypeDefinition && !((RecordTypeDefinition) recordType).getIsReplicaEnabled()) {
      throw new ScheduleManagerException("Record type " + recordType.getName() + " has no replica to sync");
    }
    PlatformData.section("recordSyncSchedule").put(recordType.getUuid(), System.currentTimeMillis());
  }
}
