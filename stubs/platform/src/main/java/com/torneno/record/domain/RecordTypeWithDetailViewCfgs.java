// Stand-in for the platform's record type with its views.
package com.torneno.record.domain;

public class RecordTypeWithDetailViewCfgs extends RecordTypeSummary {
  public RecordTypeWithDetailViewCfgs(String urlStub) {
    super(urlStub);
  }
}
