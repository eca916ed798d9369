// Stand-in for the platform's record views: the views of the record's type in the data file.
package com.torneno.record.ui;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.record.domain.RecordId;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;

import java.util.ArrayList;
import java.util.List;

public interface DetailViewCfgProvider {
  default List<DetailViewCfgFacade> getList(RecordId<? extends RecordTypeWithDetailViewCfgs> recordId) {
    String typeStub = recordId.getRecordType().getUrlStub();
    List<DetailViewCfgFacade> views = new ArrayList<>();
    for (JsonNode type : PlatformData.get("recordTypes")) {
      if (typeStub.equals(type.path("urlStub").asText())) {
        for (JsonNode view : type.path("views")) {
          String href = "records/" + typeStub + "/" + recordId.getRecordIdString() + "/view/" + view.path("urlStub").asText();
          views.add(new View(view.path("name").asText(), view.path("urlStub").asText(), href));
        }
      }
    }
    return views;
  }

  record View(String getName, String getUrlStub, String getHref) implements DetailViewCfgFacade {
  }
}
