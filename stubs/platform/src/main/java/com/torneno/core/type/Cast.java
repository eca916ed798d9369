// Stand-in for the platform's casts.
package com.torneno.core.type;

import java.sql.Timestamp;
import java.util.Date;

public final class Cast {
  private Cast() {
  }

  public static Timestamp toKTimestamp(Date date) {
    return date == null ? null : new Timestamp(date.getTime());
  }
}
