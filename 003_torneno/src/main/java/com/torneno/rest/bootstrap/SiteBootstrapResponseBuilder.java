/*
 * Assembles the JSON for one site's bootstrap reply. Callers chain add methods on one
 * SiteBootstrapResponse, most of them keyed by the site's URL stub, then call build, which
 * serializes it with null fields left out and returns it as application/json. Tempo visibility
 * depends on a cached role check and on the site's own settings, while task visibility depends
 * only on the site's settings. Each visibility method fetches the site summary separately.
 */
package com.torneno.rest.bootstrap;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.FieldVisibility;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.sites.CustomTypeface;
import com.torneno.sites.SiteSummary;
import com.torneno.sites.backend.SiteDao;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.sites.backend.SiteReadServiceUtils;
import com.torneno.suite.cfg.TypefaceService;

import java.io.IOException;

import javax.ws.rs.core.Response;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONObject;

public class SiteBootstrapResponseBuilder {
  private SiteBootstrapResponse response;
  private Boolean isTempoUser = null;

  SiteBootstrapResponseBuilder() {
    response = new SiteBootstrapResponse();
  }

  SiteBootstrapResponseBuilder addSiteNavigation(String nav) {
    response.setNav(nav);
    return this;
  }

  SiteBootstrapResponseBuilder addSitesBranding(String siteUrlStub, SiteReadService siteReadService) throws InsufficientPrivilegesException, ObjectNotFoundException {
      // The keys must match the dictionary exactly, two of them hyphenated. JSONObject.getString
      // throws if a key is missing.
      JSONObject json = siteReadService.getBrandingDictionaryByUrlStub(siteUrlStub, true);
      SiteBootstrapResponse.SiteBranding branding = new SiteBootstrapResponse.SiteBranding(
        json.getString("unhighlightedTabFgColor"),
        json.getString("logoHref"),
        json.getString("logoAltText"),
        json.getString("highlightedTabFgColor"),
        json.getString("tabHoverColor"),
        json.getString("selectedTabColor"),
        json.getString("headerBkgdColor"),
        json.getString("accent-color"),
        json.getString("buttonShape"),
        json.getString("inputShape"),
        json.getString("loading-bar-color")
      );

      response.setBranding(branding);
    return this;
  }

  SiteBootstrapResponseBuilder addSitesTempoVisibility(String siteUrlStub, SiteReadService siteReadService, ExtendedGroupService groupService) throws ScriptException, InsufficientPrivilegesException, ObjectNotFoundException {
    // Users who fail the role check never see the tempo link, whatever the site's settings, and
    // the site lookup is skipped.
    if (!isTempoUser()) {
      response.setShowTempo(false);
      return this;
    }
    SiteSummary siteSummary = siteReadService.findByUrlStub(siteUrlStub, SiteDao.View.Summary);
    FieldVisibility tempoLinkVisibility = siteSummary.getTempoLinkVisibility();
    // The viewer group UUIDs are converted to an array because isFieldVisible takes one.
    String[] tempoLinkViewerGroupUuids =
            siteSummary.getTempoLinkViewerGroupUuids().toArray(new String[0]);
    boolean isTempoLinkVisible = SiteReadServiceUtils.isFieldVisible(
            tempoLinkVisibility,
            tempoLinkViewerGroupUuids,
            groupService);
    response.setShowTempo(isTempoLinkVisible);
    return this;
  }

  /**
   * Unlike tempo visibility, there is no role check here; only the site's visibility setting and
   * viewer groups decide.
   */
  SiteBootstrapResponseBuilder addTasksInSitesVisibility(String siteUrlStub, SiteReadService siteReadService, ExtendedGroupService groupService) throws ScriptException, InsufficientPrivilegesException, ObjectNotFoundException {
    SiteSummary siteSummary = siteReadService.findByUrlStub(siteUrlStub, SiteDao.View.Summary);
    FieldVisibility tasksInSitesVisibility = siteSummary.getTasksInSitesVisibility();
    String[] tasksInSitesViewerGroupUuids = siteSummary.getTasksInSitesViewerGroupUuids().toArray(new String[0]);
    boolean tasksInSiteVisible = SiteReadServiceUtils.isFieldVisible(
            tasksInSitesVisibility,
            tasksInSitesViewerGroupUuids,
            groupService);
    response.setShowTasks(tasksInSiteVisible);
    return this;
  }

  SiteBootstrapResponseBuilder addCustomTypeface(TypefaceService typefaceService) {
    CustomTypeface customTypeface = typefaceService.getActiveTypefaceForMobile();
    // When no active typeface exists, the field stays null and build omits it.
    if (customTypeface != null) {
      response.setCustomTypeface(customTypeface);
    }
    return this;
  }

  /**
   * True for tempo users, designers and system admins. The result is computed once per builder and
   * then reused.
   */
  boolean isTempoUser() {
    if (isTempoUser == null) {
      isTempoUser = SpringSecurityContextHelper.isCurrentUserTempoUser() || SpringSecurityContextHelper.isCurrentUserDesigner()
              || SpringSecurityContextHelper.isCurrentUserSystemAdmin();
    }
    return isTempoUser;
  }

  /**
   * Unset fields are omitted from the JSON, and the media type is set explicitly to
   * application/json.
   */
  public Response build() throws IOException {
    String response = new ObjectMapper()
      .setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
      .writeValueAsString(this.response);
    return Response.ok().entity(response).type("application/json").build();
  }
}
