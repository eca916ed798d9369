// Stand-in for the platform's service providers of a context: the type service.
package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypeService;

import java.util.Map;

public final class ServiceProvider {
  private ServiceProvider() {
  }

  public static Map<Class<?>, Provider<?>> create(ServiceContext sc) {
    return Map.of(TypeService.class, (Provider<TypeService>) () -> ServiceLocator.getTypeService(sc));
  }
}
