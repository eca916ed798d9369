// Stand-in for the platform's content constants.
package com.torneno.suiteapi.content;

public final class ContentConstants {
  public static final Integer VERSION_CURRENT = -1;

  private ContentConstants() {
  }
}
