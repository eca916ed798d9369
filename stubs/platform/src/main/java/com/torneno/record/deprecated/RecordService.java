// Stand-in for the platform's record service: a record's reference, its type and id.
package com.torneno.record.deprecated;

import com.torneno.record.domain.RecordIdImpl;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;

public interface RecordService {
  default RecordIdImpl<RecordTypeWithDetailViewCfgs> getRecordId(String recordInstanceIdStr, RecordTypeWithDetailViewCfgs recordType) {
    return new RecordIdImpl<>(recordType, recordInstanceIdStr);
  }
}
