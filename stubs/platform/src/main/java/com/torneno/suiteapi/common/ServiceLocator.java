// Stand-in for the platform's service lookup: each name gives the in-memory stand-in, bound to the context's user.
package com.torneno.suiteapi.common;

import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.type.TypeService;

public final class ServiceLocator {
  private static final TypeService TYPE_SERVICE = new TypeService() { };

  private ServiceLocator() {
  }

  public static ServiceContext getAdministratorServiceContext() {
    return ServiceContextFactory.getAdministratorServiceContext();
  }

  public static TypeService getTypeService(ServiceContext sc) {
    return TYPE_SERVICE;
  }
}
