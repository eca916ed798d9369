// Stand-in for the platform's expression parser: it knows text literals ("..." with "" for a quote, with or
// without a leading "="); any other expression fails to evaluate.
package com.torneno.core.expr;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.services.ServiceContext;

public final class ParseFactory {
  private ParseFactory() {
  }

  public static Parsed create(String expression) {
    return new Parsed(expression.trim().startsWith("=") ? expression.trim().substring(1).trim() : expression.trim());
  }

  public static final class Parsed {
    private final String expression;

    private Parsed(String expression) {
      this.expression = expression;
    }

    public Object eval(ServiceContext topContext) throws ScriptException {
      String body = expression.length() >= 2 && expression.startsWith("\"") && expression.endsWith("\"")
          ? expression.substring(1, expression.length() - 1) : null;
      if (body == null || body.replace("\"\"", "").contains("\"")) {
        throw new ScriptException("Cannot evaluate " + expression);
      }
      return body.replace("\"\"", "\"");
    }
  }
}
