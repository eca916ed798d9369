// Stand-in for the platform's configuration provider: the suite settings of the moment.
package com.torneno.suite.cfg;

import com.torneno.suite.SuiteConfiguration;
import com.torneno.suiteapi.cfg.Configuration;

public interface ConfigurationProvider {
  default Configuration get() {
    return ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
  }
}
