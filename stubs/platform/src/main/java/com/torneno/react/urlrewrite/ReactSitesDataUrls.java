// Stand-in for the platform's site data URLs: the site header's (navigation) data under the suite base URI.
package com.torneno.react.urlrewrite;

import com.torneno.navigation.url.UrlPathUtils;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

public final class ReactSitesDataUrls {
  private ReactSitesDataUrls() {
  }

  public static String expandSiteHeader(String siteUrlStub, String groupUrlStub, String pageUrlStub) {
    String path = UrlPathUtils.createConcatenatedPath(groupUrlStub, pageUrlStub);
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + "/rest/sites/" + siteUrlStub
        + (path.isEmpty() ? "" : "/page/" + path) + "/nav";
  }
}
