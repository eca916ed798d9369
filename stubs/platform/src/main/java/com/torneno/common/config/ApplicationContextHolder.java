// Stand-in for the platform's Spring context: a bean is a new instance with the data file's settings for it.
package com.torneno.common.config;

import com.torneno.suite.cfg.ConfigurationFactory;

public final class ApplicationContextHolder {
  private ApplicationContextHolder() {
  }

  public static <T> T getBean(Class<T> type) {
    return ConfigurationFactory.getConfiguration(type);
  }
}
