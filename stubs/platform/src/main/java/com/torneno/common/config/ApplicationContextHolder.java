// Stand-in for the platform's Spring context: a bean is a new instance with the data file's settings for it; an
// interface's bean answers with its default methods.
package com.torneno.common.config;

import com.torneno.suite.cfg.ConfigurationFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ApplicationContextHolder {
  private ApplicationContextHolder() {
  }

  public static <T> T getBean(Class<T> type) {
    return type.isInterface()
        ? type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, InvocationHandler::invokeDefault))
        : ConfigurationFactory.getConfiguration(type);
  }
}
