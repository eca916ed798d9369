// Stand-in for the platform's record type: its definition; RecordTypeList is the XML list of definitions.
package com.torneno.record.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class RecordType {
  private final RecordTypeDefinition definition;

  public RecordType(RecordTypeDefinition definition) {
    this.definition = definition;
  }

  public RecordTypeDefinition getDefinition() {
    return definition;
  }

  @XmlRootElement(name = "recordTypes")
  public static class RecordTypeList {
    @XmlElement(name = "recordType")
    public List<RecordTypeDefinition> recordTypes = new ArrayList<>();

    public RecordTypeList() {
    }

    public RecordTypeList(List<RecordTypeDefinition> definitions) {
      recordTypes = definitions;
    }
  }
}
