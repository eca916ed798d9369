// Stand-in for the platform's record reference: a record type and the record's id.
package com.torneno.record.domain;

public interface RecordId<T> {
  T getRecordType();

  String getRecordIdString();
}
