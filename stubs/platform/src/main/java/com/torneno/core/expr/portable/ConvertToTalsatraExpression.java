// Stand-in for the platform's value-to-expression conversion: a text value as a quoted literal (quotes doubled).
package com.torneno.core.expr.portable;

public final class ConvertToTalsatraExpression {
  private ConvertToTalsatraExpression() {
  }

  public static String of(Object value) {
    Object v = value instanceof Value ? ((Value<?>) value).getValue() : value;
    return v instanceof String ? '"' + ((String) v).replace("\"", "\"\"") + '"' : String.valueOf(v);
  }
}
