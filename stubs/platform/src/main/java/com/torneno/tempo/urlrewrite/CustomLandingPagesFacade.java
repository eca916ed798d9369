// Stand-in for the platform's landing pages: the user's start page from the data file's "tempo" ->
// "startPages" (username -> path under the suite base URI), or none.
package com.torneno.tempo.urlrewrite;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.services.ServiceContext;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

public class CustomLandingPagesFacade {
  public String getDefaultUrl(Object request, ServiceContext sc, boolean mobile) {
    JsonNode path = PlatformData.get("tempo").path("startPages").path(sc.getName());
    return path.isTextual() ? ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + path.asText() : null;
  }
}
