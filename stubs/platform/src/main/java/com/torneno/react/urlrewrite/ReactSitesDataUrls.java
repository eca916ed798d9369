// Stand-in for the platform's site data URLs: a site (page) header is its nav resource under the suite's REST base.
package com.torneno.react.urlrewrite;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

public final class ReactSitesDataUrls {
  private ReactSitesDataUrls() {
  }

  public static String expandSiteHeader(String siteUrlStub, String pageUrlStub) {
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + "/rest/sites/" + siteUrlStub
        + (pageUrlStub.isEmpty() ? "" : "/page/" + pageUrlStub) + "/nav";
  }
}
