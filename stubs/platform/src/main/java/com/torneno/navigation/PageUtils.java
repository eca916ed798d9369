// Stand-in for the platform's page path helpers: the first and last page of a resolved path, or null.
package com.torneno.navigation;

import com.torneno.sites.SitePage;

import java.util.List;

public final class PageUtils {
  private PageUtils() {
  }

  public static SitePage getFirstPageInPath(List<SitePage> pagesInPath) {
    return pagesInPath == null || pagesInPath.isEmpty() ? null : pagesInPath.get(0);
  }

  public static SitePage getLastPageInPath(List<SitePage> pagesInPath) {
    return pagesInPath == null || pagesInPath.isEmpty() ? null : pagesInPath.get(pagesInPath.size() - 1);
  }
}
