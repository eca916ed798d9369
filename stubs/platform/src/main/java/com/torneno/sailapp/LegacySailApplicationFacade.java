// Stand-in for the platform's SAIL application of a type and its fields, with the overrides a caller set.
package com.torneno.sailapp;

import com.talsatra.uri.UriTemplate;
import com.torneno.common.clientstate.ClientState;

import java.util.Map;

import javax.xml.namespace.QName;

public class LegacySailApplicationFacade {
  final QName applicationType;
  final Map<String, Object> applicationFields;
  String reevaluationUrl;
  UriTemplate applicationUriTemplate;
  ClientState clientState;

  public LegacySailApplicationFacade(QName applicationType, Map<String, Object> applicationFields) {
    this.applicationType = applicationType;
    this.applicationFields = applicationFields;
  }

  public void overrideReevaluationUrl(String reevaluationUrl) {
    this.reevaluationUrl = reevaluationUrl;
  }

  public void overrideApplicationUriTemplate(UriTemplate applicationUriTemplate) {
    this.applicationUriTemplate = applicationUriTemplate;
  }

  public void overrideClientState(ClientState clientState) {
    this.clientState = clientState;
  }
}
