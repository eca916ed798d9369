// Stand-in for the platform's record type reference: its id.
package com.torneno.type.refs;

public class RecordTypeRef {
  private final Long id;

  public RecordTypeRef(Long id) {
    this.id = id;
  }

  public Object getId() {
    return id;
  }
}
