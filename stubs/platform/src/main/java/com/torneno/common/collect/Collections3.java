// Stand-in for the platform's collection helpers.
package com.torneno.common.collect;

import java.util.Collection;

public final class Collections3 {
  private Collections3() {
  }

  public static boolean isNullOrEmpty(Collection<?> c) {
    return c == null || c.isEmpty();
  }
}
