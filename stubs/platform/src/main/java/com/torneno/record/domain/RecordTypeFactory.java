// Stand-in for the platform's record type factory: a record type from a designer DTO's uuid, name and fields.
package com.torneno.record.domain;

import com.torneno.type.cdt.DesignerDtoRecordType;

public class RecordTypeFactory {
  public RecordType getRecordType(DesignerDtoRecordType dto) {
    return new RecordType(RecordTypeDefinition.of(dto.definition()));
  }
}
