// Stand-in for the platform's application service: the data file's "applications" ({uuid, urlIdentifier,
// name}), a page of them sorted by name (the only sort column here).
package com.torneno.suiteapi.applications;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.suiteapi.common.Constants;
import com.torneno.suiteapi.common.ResultPage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public interface ApplicationService {
  default ResultPage getApplicationsPaging(int startIndex, int batchSize, Integer sortColumn, Integer sortOrder, boolean includeHidden) {
    List<Application> apps = new ArrayList<>();
    for (JsonNode a : PlatformData.get("applications")) {
      apps.add(new Application(a.path("uuid").asText(), a.path("urlIdentifier").asText(), a.path("name").asText()));
    }
    Comparator<Application> byName = Comparator.comparing(Application::getName);
    apps.sort(Constants.SORT_ORDER_ASCENDING.equals(sortOrder) ? byName : byName.reversed());
    int end = batchSize < 0 ? apps.size() : Math.min(apps.size(), startIndex + batchSize);
    return new ResultPage(apps.subList(Math.min(startIndex, end), end).toArray(new Application[0]), apps.size());
  }
}
