// Stand-in for the platform's suite settings: the base URI (the host's address unless the data file sets one).
package com.torneno.suite;

import com.torneno.common.config.AbstractConfiguration;

public class SuiteConfiguration extends AbstractConfiguration {
  private String baseUri = "http://127.0.0.1:8080/suite";

  public String getBaseUri() {
    return baseUri;
  }
}
