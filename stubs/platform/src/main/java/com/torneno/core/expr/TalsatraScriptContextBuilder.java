// Stand-in for the platform's script contexts: the top context is the service context it runs as.
package com.torneno.core.expr;

import com.torneno.services.ServiceContext;

public final class TalsatraScriptContextBuilder {
  private ServiceContext serviceContext;

  private TalsatraScriptContextBuilder() {
  }

  public static TalsatraScriptContextBuilder init() {
    return new TalsatraScriptContextBuilder();
  }

  public TalsatraScriptContextBuilder serviceContext(ServiceContext sc) {
    this.serviceContext = sc;
    return this;
  }

  public ServiceContext buildTop() {
    return serviceContext;
  }
}
