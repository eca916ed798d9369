// Stand-in for the platform's content constants.
package com.torneno.suiteapi.content;

public final class ContentConstants {
  public static final Integer VERSION_CURRENT = -1;
  public static final Long KNOWLEDGE_ROOT = 1L;
  public static final int UNIQUE_FOR_PARENT = 2;

  private ContentConstants() {
  }
}
