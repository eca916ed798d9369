// Stand-in for the platform's site client state: the request's client state within a site and page.
package com.torneno.common.clientstate;

public class SitesClientState extends ClientState {
  private final String siteUrlStub;
  private final String pageUrlStub;

  public SitesClientState(ClientState delegate, String siteUrlStub, String pageUrlStub, String source, String refererUrl) {
    super(delegate.getLocale(), delegate.getFeatures(), delegate.getUserAgent(), delegate.getClientMode());
    this.siteUrlStub = siteUrlStub;
    this.pageUrlStub = pageUrlStub;
  }

  @Override
  public String getClientStateField(StateField field) {
    return field == StateField.SITE_URL_STUB ? siteUrlStub : field == StateField.SITE_PAGE_URL_STUB ? pageUrlStub
        : super.getClientStateField(field);
  }
}
