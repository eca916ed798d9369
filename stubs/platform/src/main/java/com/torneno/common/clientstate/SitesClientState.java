// Stand-in for the platform's client state of a site request: the request's client state with the site, group
// and page stubs, the page width, the record news flag, the source and referer, and its own URI information.
package com.torneno.common.clientstate;

import com.torneno.navigation.PageWidth;
import com.torneno.sail.contracts.SailClientState;

import java.util.LinkedHashMap;
import java.util.Map;

public class SitesClientState extends ClientState implements SailClientState {
  private final String siteUrlStub;
  private final String groupUrlStub;
  private final String pageUrlStub;
  private final Boolean showRecordNews;
  private final PageWidth pageWidth;
  private final String source;
  private final String refererUrl;
  private final ExtendedUriInfo uriInfo = new ExtendedUriInfo() {
    private String updateUri;

    @Override
    public void setUpdateUri(String updateUri) {
      this.updateUri = updateUri;
    }

    @Override
    public String getUpdateUri() {
      return updateUri;
    }
  };

  private SitesClientState(ClientState delegate, String siteUrlStub, String groupUrlStub, String pageUrlStub, Boolean showRecordNews,
      PageWidth pageWidth, String source, String refererUrl) {
    super(delegate.getLocale(), delegate.getFeatures(), delegate.getUserAgent(), ClientMode.SITES);
    this.siteUrlStub = siteUrlStub;
    this.groupUrlStub = groupUrlStub;
    this.pageUrlStub = pageUrlStub;
    this.showRecordNews = showRecordNews;
    this.pageWidth = pageWidth;
    this.source = source;
    this.refererUrl = refererUrl;
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String groupUrlStub, String pageUrlStub) {
    this(delegate, siteUrlStub, groupUrlStub, pageUrlStub, null, null, null, null);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String groupUrlStub, String pageUrlStub, PageWidth pageWidth) {
    this(delegate, siteUrlStub, groupUrlStub, pageUrlStub, null, pageWidth, null, null);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String pageUrlStub, String source, String refererUrl) {
    this(delegate, siteUrlStub, null, pageUrlStub, null, null, source, refererUrl);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String groupUrlStub, String pageUrlStub, String source,
      String refererUrl) {
    this(delegate, siteUrlStub, groupUrlStub, pageUrlStub, null, null, source, refererUrl);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String groupUrlStub, String pageUrlStub, boolean showRecordNews,
      PageWidth pageWidth) {
    this(delegate, siteUrlStub, groupUrlStub, pageUrlStub, showRecordNews, pageWidth, null, null);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String pageUrlStub, PageWidth pageWidth) {
    this(delegate, siteUrlStub, null, pageUrlStub, null, pageWidth, null, null);
  }

  public SitesClientState(ClientState delegate, String siteUrlStub, String pageUrlStub, boolean showRecordNews, PageWidth pageWidth) {
    this(delegate, siteUrlStub, null, pageUrlStub, showRecordNews, pageWidth, null, null);
  }

  public static boolean isTempoSite(String siteUrlStub) {
    return "tempo".equals(siteUrlStub);
  }

  @Override
  public ExtendedUriInfo getUriInfo() {
    return uriInfo;
  }

  @Override
  public String getClientStateField(StateField field) {
    return field == StateField.SITE_URL_STUB ? siteUrlStub : field == StateField.SITE_GROUP_URL_STUB ? groupUrlStub
        : field == StateField.SITE_PAGE_URL_STUB ? pageUrlStub : super.getClientStateField(field);
  }

  @Override
  public Map<String, Object> getClientStateBindings() {
    Map<String, Object> bindings = new LinkedHashMap<>();
    bindings.put("siteUrlStub", siteUrlStub);
    bindings.put("groupUrlStub", groupUrlStub);
    bindings.put("pageUrlStub", pageUrlStub);
    bindings.put("pageWidth", pageWidth);
    bindings.put("showRecordNews", showRecordNews);
    bindings.put("source", source);
    bindings.put("referer", refererUrl);
    return bindings;
  }
}
