// Stand-in for the platform's system type ids.
package com.torneno.type;

public final class TalsatraTypeLong {
  public static final Long NULL = 0L;
  public static final Long INTEGER = 1L;
  public static final Long DOUBLE = 2L;
  public static final Long STRING = 3L;
  public static final Long BOOLEAN = 4L;
  public static final Long TIMESTAMP = 5L;
  public static final Long DICTIONARY = 6L;
  public static final Long VARIANT = 7L;

  private TalsatraTypeLong() {
  }
}
