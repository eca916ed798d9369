// Stand-in for the platform's UI transform function (its bundle is named after it).
package com.torneno.core.expr.fn.convert;

public final class UiTransformRequiredTalsatraInternal {
  private UiTransformRequiredTalsatraInternal() {
  }
}
