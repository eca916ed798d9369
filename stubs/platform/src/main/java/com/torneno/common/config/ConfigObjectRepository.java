// Stand-in for the platform's configuration object store: one instance per class, made on first use.
package com.torneno.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigObjectRepository {
  private static final Map<Class<?>, ConfigObject> OBJECTS = new ConcurrentHashMap<>();

  private ConfigObjectRepository() {
  }

  public static <T extends ConfigObject> T getConfigObject(Class<T> type) {
    return type.cast(OBJECTS.computeIfAbsent(type, t -> {
      try {
        return (ConfigObject) t.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + t.getName(), e);
      }
    }));
  }
}
