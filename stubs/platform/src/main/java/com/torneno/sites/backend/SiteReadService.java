// Stand-in for the platform's site reads: the data file's "sites", all visible to every user (a site looked up
// by an unknown url stub is null); the branding dictionary is the site's "branding".
package com.torneno.sites.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.platform.ContentStore;
import com.torneno.platform.PlatformData;
import com.torneno.sites.Site;
import com.torneno.sites.SiteDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface SiteReadService {
  default List<SiteDescriptor> getAllSiteDescriptors() {
    List<SiteDescriptor> sites = new ArrayList<>();
    PlatformData.get("sites").forEach(s -> sites.add(new SiteDescriptor(s.path("name").asText(), s.path("urlStub").asText())));
    return sites;
  }

  default List<Site> getAllWithVisiblePages() {
    List<Site> sites = new ArrayList<>();
    PlatformData.get("sites").forEach(s -> sites.add(new Site(s)));
    return sites;
  }

  default Site findByUrlStub(String urlStub, SiteDao.View view)
      throws InsufficientPrivilegesException, ObjectNotFoundException, ScriptException {
    JsonNode site = ContentStore.find("sites", "urlStub", urlStub);
    return site == null ? null : new Site(site);
  }

  default JSONObject getBrandingDictionaryByUrlStub(String urlStub, boolean withDefaults)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    return new JSONObject(site(urlStub).path("branding").toString());
  }

  private static JsonNode site(String urlStub) throws ObjectNotFoundException {
    JsonNode site = ContentStore.find("sites", "urlStub", urlStub);
    if (site == null) {
      throw new ObjectNotFoundException("No site with url stub " + urlStub);
    }
    return site;
  }
}
