/*
 * Plain data holder serialized as a single site's bootstrap reply: navigation, URL stub, branding,
 * custom typeface, and two visibility flags. SiteBootstrapResponseBuilder fills it through its
 * setters and hands it to Jackson, which reads the getters. The nested SiteBranding holds branding
 * strings that are fixed once, through its package-level constructor. The two booleans stay false
 * until a setter runs.
 */
package com.torneno.rest.bootstrap;

import com.torneno.sites.CustomTypeface;

public class SiteBootstrapResponse {
  private SiteBranding branding;
  private String urlStub;
  private String nav;
  private CustomTypeface customTypeface;
  /**
   * Starts out false, and remains false for users who fail the builder's role check.
   */
  private boolean showTempo;
  private boolean showTasks;

  public SiteBootstrapResponse() {

  }

  public void setNav(String nav){
    this.nav = nav;
  }

  public String getNav() {
    return nav;
  }

  public SiteBranding getBranding() {
    return branding;
  }

  public void setBranding(SiteBranding branding) {
    this.branding = branding;
  }

  /**
   * The parameter name differs from the field name; the value is stored in showTempo.
   */
  public void setShowTempo(boolean sitesTempoVisibility) {
    this.showTempo = sitesTempoVisibility;
  }

  public boolean isShowTasks() {
    return showTasks;
  }

  public void setShowTasks(boolean showTasks) {
    this.showTasks = showTasks;
  }

  public boolean isShowTempo() {
    return showTempo;
  }
  public String getUrlStub() {
    return urlStub;
  }

  public void setUrlStub(String urlStub) {
    this.urlStub = urlStub;
  }

  public CustomTypeface getCustomTypeface() {
    return customTypeface;
  }

  public void setCustomTypeface(CustomTypeface customTypeface) {
    this.customTypeface = customTypeface;
  }

  /**
   * Immutable: all fields are final and only getters exist, so branding can be set only through
   * the constructor.
   */
  public static class SiteBranding {

    private final String unhighlightedTabFgColor;
    private final String logoHref;
    private final String logoAltText;
    private final String highlightedTabFgColor ;
    private final String tabHoverColor;
    private final String selectedTabColor;
    private final String headerBkgdColor;
    private final String accentColor;
    private final String buttonShape;
    private final String inputShape;
    private final String loadingBarColor;

    /**
     * Every argument is a String, so the builder's call must match this order exactly; swapping
     * two arguments still compiles.
     */
    SiteBranding(
        String unhighlightedTabFgColor,
        String logoHref,
        String logoAltText,
        String highlightedTabFgColor,
        String tabHoverColor,
        String selectedTabColor,
        String headerBkgdColor,
        String accentColor,
        String buttonShape,
        String inputShape,
        String loadingBarColor
    ) {
      this.unhighlightedTabFgColor = unhighlightedTabFgColor;
      this.logoHref = logoHref;
      this.logoAltText = logoAltText;
      this.highlightedTabFgColor = highlightedTabFgColor;
      this.tabHoverColor = tabHoverColor;
      this.selectedTabColor = selectedTabColor;
      this.headerBkgdColor = headerBkgdColor;
      this.accentColor = accentColor;
      this.buttonShape = buttonShape;
      this.inputShape = inputShape;
      this.loadingBarColor = loadingBarColor;
    }

    public String getUnhighlightedTabFgColor() {
      return unhighlightedTabFgColor;
    }

    public String getLogoHref() {
      return logoHref;
    }

    public String getLogoAltText() {
      return logoAltText;
    }

    public String getHighlightedTabFgColor() {
      return highlightedTabFgColor;
    }

    public String getTabHoverColor() {
      return tabHoverColor;
    }

    public String getSelectedTabColor() {
      return selectedTabColor;
    }

    public String getHeaderBkgdColor() {
      return headerBkgdColor;
    }

    public String getAccentColor() {
      return accentColor;
    }

    public String getButtonShape() {
      return buttonShape;
    }

    public String getInputShape() {
      return inputShape;
    }

    public String getLoadingBarColor() {
      return loadingBarColor;
    }
  }
}
