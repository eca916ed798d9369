// Stand-in for the platform's expression: its display-form text.
package com.torneno.core.expr;

public final class Expression {
  private final String displayForm;

  private Expression(String displayForm) {
    this.displayForm = displayForm;
  }

  public static Expression fromDisplayForm(String displayForm) {
    return new Expression(displayForm);
  }

  @Override
  public String toString() {
    return displayForm;
  }
}
