// Stand-in for the platform's record reference: the record type and the record's id as text.
package com.torneno.type.refs;

public class RecordReferenceRef {
  private final RecordTypeRef recordTypeRef;
  private final String recordInstanceIdStr;

  public RecordReferenceRef(RecordTypeRef recordTypeRef, String recordInstanceIdStr) {
    this.recordTypeRef = recordTypeRef;
    this.recordInstanceIdStr = recordInstanceIdStr;
  }

  public RecordTypeRef getRecordTypeRef() {
    return recordTypeRef;
  }

  public String getRecordInstanceIdStr() {
    return recordInstanceIdStr;
  }
}
