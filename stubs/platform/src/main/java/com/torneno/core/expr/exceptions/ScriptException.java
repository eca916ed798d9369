// Stand-in for the platform's expression evaluation failure: a checked exception with a message.
package com.torneno.core.expr.exceptions;

public class ScriptException extends Exception {
  public ScriptException(String message) {
    super(message);
  }
}
