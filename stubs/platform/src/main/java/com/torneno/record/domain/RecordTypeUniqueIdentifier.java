// Stand-in for the platform's record type identity: its URL stub and uuid.
package com.torneno.record.domain;

public interface RecordTypeUniqueIdentifier {
  String getUrlStub();

  String getUuid();
}
