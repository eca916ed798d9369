// Stand-in for the platform's record reference: a record type and the record's id.
package com.torneno.record.domain;

public class RecordIdImpl<T extends ReadOnlyRecordTypeSummary> implements RecordId<T> {
  private final T recordType;
  private final String recordId;

  public RecordIdImpl(T recordType, String recordId) {
    this.recordType = recordType;
    this.recordId = recordId;
  }

  @Override
  public T getRecordType() {
    return recordType;
  }

  @Override
  public String getRecordIdString() {
    return recordId;
  }

  @SuppressWarnings("unchecked")
  public <R extends ReadOnlyRecordTypeSummary> RecordIdImpl<R> cast() {
    return (RecordIdImpl<R>) this;
  }

  @Override
  public String toString() {
    return recordType + "/" + recordId;
  }
}
