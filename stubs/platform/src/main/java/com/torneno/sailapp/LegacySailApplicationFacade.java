// Stand-in for the platform's SAIL application: its type, its fields and what a caller overrode (the URL its UI
// reevaluates at, the template of its links, the client state).
package com.torneno.sailapp;

import com.talsatra.uri.UriTemplate;
import com.torneno.common.clientstate.ClientState;

import java.util.Map;

import javax.xml.namespace.QName;

public class LegacySailApplicationFacade {
  private final QName type;
  private final Map<String, Object> applicationFields;
  private String reevaluationUrl;
  private UriTemplate applicationUriTemplate;
  private ClientState clientState;

  public LegacySailApplicationFacade(QName type, Map<String, Object> applicationFields) {
    this.type = type;
    this.applicationFields = applicationFields;
  }

  public void overrideReevaluationUrl(String url) {
    this.reevaluationUrl = url;
  }

  public void overrideApplicationUriTemplate(UriTemplate applicationUriTemplate) {
    this.applicationUriTemplate = applicationUriTemplate;
  }

  public void overrideClientState(ClientState clientState) {
    this.clientState = clientState;
  }

  public QName getType() {
    return type;
  }

  public Map<String, Object> getApplicationFields() {
    return applicationFields;
  }

  public String getReevaluationUrl() {
    return reevaluationUrl;
  }

  public UriTemplate getApplicationUriTemplate() {
    return applicationUriTemplate;
  }

  public ClientState getClientState() {
    return clientState;
  }
}
