// Stand-in for the platform's record service: a record's reference, its type and id; an id with no row of the
// type ("recordTypes[].records") is not found.
package com.torneno.record.deprecated;

import com.torneno.platform.ContentStore;
import com.torneno.platform.Records;
import com.torneno.record.domain.RecordIdImpl;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.TalsatraPrivilegeNotFoundException;

public interface RecordService {
  default RecordIdImpl<RecordTypeWithDetailViewCfgs> getRecordId(String recordInstanceIdStr, RecordTypeWithDetailViewCfgs recordType) {
    if (Records.row(ContentStore.find("recordTypes", "urlStub", recordType.getUrlStub()), recordInstanceIdStr) == null) {
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
    }
    return new RecordIdImpl<>(recordType, recordInstanceIdStr);
  }
}
