// Stand-in for the platform's service contexts: a context is the name of the user it runs as.
package com.torneno.services;

import java.util.Locale;

public final class ServiceContextFactory {
  private ServiceContextFactory() {
  }

  public static ServiceContext getServiceContext(String username) {
    return new Context(username);
  }

  public static ServiceContext getAdministratorServiceContext() {
    return new Context("Administrator");
  }

  private static final class Context implements ServiceContext {
    private final String name;

    Context(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Locale getLocale() {
      return Locale.US;
    }
  }
}
