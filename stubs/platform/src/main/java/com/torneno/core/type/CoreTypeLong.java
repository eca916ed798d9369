// Stand-in for the platform's core type ids: ids below RESERVED are the primitive types every client knows.
package com.torneno.core.type;

public final class CoreTypeLong {
  public static final Long RESERVED = 100L;

  private CoreTypeLong() {
  }
}
