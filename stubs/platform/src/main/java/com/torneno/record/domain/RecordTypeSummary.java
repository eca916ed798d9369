// Stand-in for the platform's record type summary: its URL stub.
package com.torneno.record.domain;

public class RecordTypeSummary implements ReadOnlyRecordTypeSummary {
  private final String urlStub;

  public RecordTypeSummary(String urlStub) {
    this.urlStub = urlStub;
  }

  @Override
  public String getUrlStub() {
    return urlStub;
  }

  @Override
  public String toString() {
    return urlStub;
  }
}
