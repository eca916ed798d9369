// Stand-in for the platform's expression helpers: UIs are already normal; hashes are 64-bit digests.
package com.torneno.common.util;

import com.torneno.core.API;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.type.TypedValue;

public final class ExpressionUtils {
  private ExpressionUtils() {
  }

  public static Value<?> normalizeUi(ServiceContext sc, Value<?> ui, boolean flag) {
    return ui;
  }

  public static Value<?> normalizeUi(ServiceContext sc, TypedValue ui, boolean flag) {
    return API.typedValueToValue(ui);
  }

  public static String computeJsonHash(String json) {
    return Type.STRING.valueOf(json).get64BitHash();
  }
}
