/*
 * A mutable bean holding the session bootstrap payload, filled through setters and read back
 * through getters. Its nested Link type is an immutable triple of href, rel and title that only
 * code in the same package can construct. Unset object fields stay null, while the two primitive
 * fields default to false and 0.
 */
package com.torneno.rest.bootstrap;

import com.torneno.type.cdt.Site;

import java.util.List;
import java.util.Map;

public class SessionBootstrapResponse {

  private Map<String, Link> links;
  private Map<String, Map<String, String>> localeMaps;
  private List<Site> sites;
  private String offlineTasksView;
  private String version;
  /**
   * URI templates are held as a single string rather than a map of template objects.
   */
  private String uriTemplates;
  private String serverName;
  private String userName;
  private String firstName;
  private String lastName;
  private String identityProvider;
  private String sitesTaskView;
  private String userStartPage;
  private String siteUrlStub;
  private String signinParameter;
  /**
   * Primitive, so an unset flag reads as false rather than null.
   */
  private boolean tempoUser;
  /**
   * Primitive, so an unset size reads as 0 rather than being absent.
   */
  private long maxFileSize;

  public String getSigninParameter() {
    return signinParameter;
  }

  public void setSigninParameter(String signinParameter) {
    this.signinParameter = signinParameter;
  }

  public Map<String, Link> getLinks() {
    return links;
  }

  public String getOfflineTasksView() {
    return offlineTasksView;
  }

  /**
   * The boolean accessor is named with the get prefix rather than is.
   */
  public boolean getTempoUser() {
    return tempoUser;
  }

  public String getVersion() {
    return version;
  }

  public List<Site> getSites() {
    return sites;
  }

  public String getUriTemplates() {
    return uriTemplates;
  }

  public void setUriTemplates(String uriTemplates) {
    this.uriTemplates = uriTemplates;
  }

  public void setLinks(Map<String, Link> links) {
    this.links = links;
  }

  public void setOfflineTasksView(String offlineTasksView) {
    this.offlineTasksView = offlineTasksView;
  }

  public void setTempoUser(boolean tempoUser) {
    this.tempoUser = tempoUser;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getIdentityProvider() {
    return identityProvider;
  }

  public void setIdentityProvider(String identityProvider) {
    this.identityProvider = identityProvider;
  }

  public void setSites(List<Site> sites) {
    this.sites = sites;
  }

  public long getMaxFileSize() {
    return maxFileSize;
  }

  public void setMaxFileSize(long maxFileSize) {
    this.maxFileSize = maxFileSize;
  }

  public String getSitesTaskView() {
    return sitesTaskView;
  }

  public void setSitesTaskView(String sitesTaskView) {
    this.sitesTaskView = sitesTaskView;
  }

  public String getUserStartPage() {
    return userStartPage;
  }

  public void setUserStartPage(String userStartPage) {
    this.userStartPage = userStartPage;
  }

  public String getSiteUrlStub() {
    return siteUrlStub;
  }

  public void setSiteUrlStub(String siteUrlStub) {
    this.siteUrlStub = siteUrlStub;
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /**
   * Stores the caller's map reference directly, so later changes to that map show through
   * getLocaleMaps.
   */
  public void setLocaleMaps(Map<String, Map<String, String>> localizationMap) {
    this.localeMaps = localizationMap;
  }

  public Map<String, Map<String, String>> getLocaleMaps() {
    return this.localeMaps;
  }

  /**
   * Immutable once built, since all three fields are final and there are no setters.
   */
  public static class Link {

    private final String href;
    private final String rel;
    private final String title;

    /**
     * Package-private, so only classes in this package can create links. No argument is checked,
     * so any of the three values may be null.
     */
    Link(String href, String rel, String title) {
      this.href = href;
      this.rel = rel;
      this.title = title;
    }

    public String getHref() {
      return href;
    }

    public String getRel() {
      return rel;
    }

    public String getTitle() {
      return title;
    }
  }
}
