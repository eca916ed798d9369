// Stand-in for the platform's expression evaluation context: its bindings and service context.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.services.ServiceContext;

public class TalsatraScriptContext {
  private final TalsatraBindings bindings;
  private ServiceContext serviceContext;

  TalsatraScriptContext(TalsatraBindings bindings) {
    this.bindings = bindings;
  }

  public TalsatraBindings getBindings() {
    return bindings;
  }

  public void setServiceContext(ServiceContext sc) {
    this.serviceContext = sc;
  }
}
