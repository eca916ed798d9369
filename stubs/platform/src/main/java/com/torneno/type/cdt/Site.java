// Stand-in for the platform's site value: name, display name (static or an expression), urlStub and pages.
package com.torneno.type.cdt;

import java.util.List;

public class Site {
  private String name;
  private String displayName;
  private boolean isStaticDisplayName;
  private String urlStub;
  private List<NavigationNode> pages;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean isIsStaticDisplayName() {
    return isStaticDisplayName;
  }

  public void setIsStaticDisplayName(boolean isStaticDisplayName) {
    this.isStaticDisplayName = isStaticDisplayName;
  }

  public String getUrlStub() {
    return urlStub;
  }

  public void setUrlStub(String urlStub) {
    this.urlStub = urlStub;
  }

  public List<NavigationNode> getPages() {
    return pages;
  }

  public void setPages(List<NavigationNode> pages) {
    this.pages = pages;
  }
}
