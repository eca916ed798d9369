// Stand-in for the platform's site URL path: a group stub and a page stub ("group.page", or one stub: the page).
package com.torneno.navigation.url;

public class UrlPath {
  private final String groupStub;
  private final String pageStub;

  public UrlPath(String groupStub, String pageStub) {
    this.groupStub = groupStub == null ? "" : groupStub;
    this.pageStub = pageStub == null ? "" : pageStub;
  }

  public UrlPath(String pageUrlPath) {
    this(group(pageUrlPath), pageUrlPath == null ? "" : pageUrlPath.substring(pageUrlPath.indexOf(UrlPathUtils.SEPARATOR) + 1));
  }

  private static String group(String path) {
    return path == null || !path.contains(UrlPathUtils.SEPARATOR) ? "" : path.substring(0, path.indexOf(UrlPathUtils.SEPARATOR));
  }

  public String getGroupStub() {
    return groupStub;
  }

  public String getPageStub() {
    return pageStub;
  }

  public boolean hasNoPaths() {
    return groupStub.isEmpty() && pageStub.isEmpty();
  }
}
