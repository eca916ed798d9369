// Stand-in for the platform's site read service: the data file's "sites"; a site whose "viewers" list leaves out
// the request's user is forbidden to it.
package com.torneno.sites.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.platform.Entries;
import com.torneno.platform.PlatformData;
import com.torneno.sites.Site;

import java.util.ArrayList;
import java.util.List;

public interface SiteReadService {
  default List<Site> getAllWithVisiblePages() {
    List<Site> sites = new ArrayList<>();
    PlatformData.get("sites").forEach(s -> {
      if (visible(s)) {
        sites.add(new Site(s));
      }
    });
    return sites;
  }

  default Object findByUrlStub(String urlStub, SiteDao.View view)
      throws InsufficientPrivilegesException, ObjectNotFoundException, ScriptException {
    JsonNode site = Entries.find("sites", "urlStub", urlStub);
    if (site.isMissingNode()) {
      return null;
    }
    if (!visible(site)) {
      throw new InsufficientPrivilegesException("Site " + urlStub + " is not visible to " + PlatformData.currentUser());
    }
    return new Site(site);
  }

  private static boolean visible(JsonNode site) {
    if (!site.has("viewers")) {
      return true;
    }
    for (JsonNode v : site.path("viewers")) {
      if (v.asText().equals(PlatformData.currentUser())) {
        return true;
      }
    }
    return false;
  }
}
