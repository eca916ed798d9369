// Stand-in for the platform's script contexts: the top context holds the bindings and the service context it
// runs as.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.services.ServiceContext;

public final class TalsatraScriptContextBuilder {
  private TalsatraBindings bindings = new TalsatraBindings();
  private ServiceContext serviceContext;

  private TalsatraScriptContextBuilder() {
  }

  public static TalsatraScriptContextBuilder init() {
    return new TalsatraScriptContextBuilder();
  }

  public TalsatraScriptContextBuilder bindings(TalsatraBindings bindings) {
    this.bindings = bindings;
    return this;
  }

  public TalsatraScriptContextBuilder serviceContext(ServiceContext sc) {
    this.serviceContext = sc;
    return this;
  }

  public TalsatraScriptContext buildTop() {
    TalsatraScriptContext context = new TalsatraScriptContext(bindings);
    context.setServiceContext(serviceContext);
    return context;
  }
}
