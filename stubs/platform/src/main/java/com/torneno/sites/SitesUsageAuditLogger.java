// Stand-in for the platform's sites usage audit: entries in the "audit" section's "sitesUsage" list.
package com.torneno.sites;

import com.torneno.platform.PlatformData;

public final class SitesUsageAuditLogger {
  private SitesUsageAuditLogger() {
  }

  public static void logUsage(Action action, String siteUrlStub, String siteGroupUrlStub, String sitePageUrlStub) {
    synchronized (PlatformData.class) {
      PlatformData.section("audit").withArray("sitesUsage").addObject().put("action", action.name())
          .put("site", siteUrlStub).put("group", siteGroupUrlStub).put("page", sitePageUrlStub);
    }
  }

  public enum Action {
    VIEW_RECORD_VIEW, VIEW_RELATED_ACTIONS_LIST
  }
}
