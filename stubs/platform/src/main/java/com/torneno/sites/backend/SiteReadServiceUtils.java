// Stand-in for the platform's site helpers: a field shown to viewer groups is visible to their members; the
// pages a URL path names in a site ([] when none).
package com.torneno.sites.backend;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.FieldVisibility;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.navigation.url.UrlPath;
import com.torneno.platform.PlatformData;
import com.torneno.sites.Site;
import com.torneno.sites.SitePage;

import java.util.Arrays;
import java.util.List;

public final class SiteReadServiceUtils {
  private SiteReadServiceUtils() {
  }

  public static boolean isFieldVisible(FieldVisibility visibility, String[] viewerGroupUuids, ExtendedGroupService groupService)
      throws ScriptException {
    if (visibility != FieldVisibility.GROUPS) {
      return visibility == FieldVisibility.SHOW;
    }
    try {
      Long[] groupIds = Arrays.stream(viewerGroupUuids).map(Long::valueOf).toArray(Long[]::new);
      String[] members = (String[]) groupService.getConsolidatedUsernamesLimited(new String[0], new String[0], groupIds, Integer.MAX_VALUE).getResults();
      return Arrays.asList(members).contains(PlatformData.currentUser());
    } catch (Exception e) {
      throw new ScriptException("Cannot read the viewer groups: " + e.getMessage());
    }
  }

  /** No path: the first page (a group with its first page); "group.page": [group, page]; one stub: [page or group]. */
  public static List<SitePage> findSitePagesFromUrlPath(Site site, UrlPath urlPath) {
    List<SitePage> pages = site.getPages();
    if (urlPath.hasNoPaths()) {
      SitePage first = pages.isEmpty() ? null : pages.get(0);
      return first == null ? List.of() : first.isGroup() && !first.getPages().isEmpty() ? List.of(first, first.getPages().get(0)) : List.of(first);
    }
    if (urlPath.getGroupStub().isEmpty()) {
      SitePage page = find(pages, urlPath.getPageStub());
      return page == null ? List.of() : List.of(page);
    }
    SitePage group = find(pages, urlPath.getGroupStub());
    SitePage page = group == null || !group.isGroup() ? null : find(group.getPages(), urlPath.getPageStub());
    return page == null ? List.of() : List.of(group, page);
  }

  private static SitePage find(List<SitePage> pages, String urlStub) {
    return pages.stream().filter(p -> p.getUrlStub().equals(urlStub)).findFirst().orElse(null);
  }
}
