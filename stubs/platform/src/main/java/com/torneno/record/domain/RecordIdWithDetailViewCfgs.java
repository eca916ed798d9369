// Stand-in for the platform's record reference whose type carries its views.
package com.torneno.record.domain;

public class RecordIdWithDetailViewCfgs extends RecordIdImpl<RecordTypeWithDetailViewCfgs> {
  public RecordIdWithDetailViewCfgs(RecordIdImpl<RecordTypeWithDetailViewCfgs> recordId) {
    super(recordId.getRecordType(), recordId.getRecordIdString());
  }
}
