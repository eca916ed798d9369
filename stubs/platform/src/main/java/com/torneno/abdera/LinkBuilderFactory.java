// Stand-in for the platform's Atom link factory: hrefs relative to the suite's base URI.
package com.torneno.abdera;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;

public interface LinkBuilderFactory {
  default LinkBuilder relative(String rel, String relativeHref) {
    return new LinkBuilder(rel, ConfigurationFactory.getConfiguration(SuiteConfiguration.class).getBaseUri() + "/" + relativeHref);
  }
}
