// Stand-in for the platform's portal JSON settings: plain JSON.
package com.torneno.record.fn.util;

import com.torneno.core.expr.portable.JsonContext;

public final class PortalJsonContextHelper {
  private PortalJsonContextHelper() {
  }

  public static JsonContext getJsonContextForPortals() {
    return new JsonContext();
  }
}
