// Stand-in for the platform's expression context builder.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.TalsatraBindings;

public final class TalsatraScriptContextBuilder {
  private TalsatraBindings bindings = new TalsatraBindings();

  private TalsatraScriptContextBuilder() {
  }

  public static TalsatraScriptContextBuilder init() {
    return new TalsatraScriptContextBuilder();
  }

  public TalsatraScriptContextBuilder bindings(TalsatraBindings bindings) {
    this.bindings = bindings;
    return this;
  }

  public TalsatraScriptContext buildTop() {
    return new TalsatraScriptContext(bindings);
  }
}
