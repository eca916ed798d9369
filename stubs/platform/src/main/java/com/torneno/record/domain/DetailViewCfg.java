// Stand-in for the platform's record view configuration: its URL stub.
package com.torneno.record.domain;

public class DetailViewCfg {
  private final String urlStub;

  public DetailViewCfg(String urlStub) {
    this.urlStub = urlStub;
  }

  public String getUrlStub() {
    return urlStub;
  }
}
