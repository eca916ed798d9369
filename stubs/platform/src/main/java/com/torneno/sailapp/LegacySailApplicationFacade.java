// Stand-in for the platform's SAIL application: its type, its fields and the URL its UI reevaluates at.
package com.torneno.sailapp;

import java.util.Map;

import javax.xml.namespace.QName;

public class LegacySailApplicationFacade {
  private final QName type;
  private final Map<String, Object> applicationFields;
  private String reevaluationUrl;

  public LegacySailApplicationFacade(QName type, Map<String, Object> applicationFields) {
    this.type = type;
    this.applicationFields = applicationFields;
  }

  public void overrideReevaluationUrl(String url) {
    this.reevaluationUrl = url;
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
}
