// Stand-in for the platform's record type summary contract.
package com.torneno.record.domain;

public interface ReadOnlyRecordTypeSummary {
  String getUrlStub();
}
