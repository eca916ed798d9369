// Stand-in for the platform's evaluation context builder: a new top-level context.
package com.torneno.core.expr;

public class TalsatraScriptContextBuilder {
  public static TalsatraScriptContextBuilder init() {
    return new TalsatraScriptContextBuilder();
  }

  public TalsatraScriptContext buildTop() {
    return new TalsatraScriptContext();
  }
}
