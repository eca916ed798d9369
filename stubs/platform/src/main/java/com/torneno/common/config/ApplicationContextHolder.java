// Stand-in for the platform's Spring context: one bean per type, built by its no-argument constructor (an
// interface's bean answers with its default methods).
package com.torneno.common.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApplicationContextHolder {
  private static final Map<Class<?>, Object> BEANS = new ConcurrentHashMap<>();

  private ApplicationContextHolder() {
  }

  public static <T> T getBean(Class<T> type) {
    return type.cast(BEANS.computeIfAbsent(type, t -> {
      try {
        return t.isInterface()
            ? Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[] {t}, InvocationHandler::invokeDefault)
            : t.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No bean of " + t, e);
      }
    }));
  }
}
