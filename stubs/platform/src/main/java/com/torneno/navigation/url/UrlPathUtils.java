// Stand-in for the platform's site URL path helpers: a group and a page stub join as "group.page" in one path
// segment; a legacy stub is an old generated one (six letters and digits, some upper case).
package com.torneno.navigation.url;

public final class UrlPathUtils {
  static final String SEPARATOR = ".";

  private UrlPathUtils() {
  }

  public static String createConcatenatedPath(String groupUrlStub, String pageUrlStub) {
    String group = groupUrlStub == null ? "" : groupUrlStub;
    String page = pageUrlStub == null ? "" : pageUrlStub;
    return group.isEmpty() || page.isEmpty() ? group + page : group + SEPARATOR + page;
  }

  public static boolean isLegacyStub(String pageUrlPath) {
    return pageUrlPath != null && pageUrlPath.matches("[A-Za-z0-9]{6}") && !pageUrlPath.equals(pageUrlPath.toLowerCase());
  }
}
