// Stand-in for the platform's record type with its views.
package com.torneno.record.domain;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public class RecordTypeWithDetailViewCfgs extends RecordTypeSummary {
  public RecordTypeWithDetailViewCfgs(String urlStub) {
    super(urlStub);
  }

  public RecordTypeWithDetailViewCfgs(JsonNode recordType) {
    super(recordType);
  }

  public List<? extends DetailViewCfg> getDetailViewCfgs() {
    List<DetailViewCfg> views = new ArrayList<>();
    recordType.path("views").forEach(v -> views.add(new DetailViewCfg(v.path("urlStub").asText())));
    return views;
  }
}
