// Stand-in for the platform's user photo sizes.
package com.torneno.ag.util;

public final class UserPhotos {
  private UserPhotos() {
  }

  public enum ThumbnailSize {
    SMALL, MEDIUM, LARGE
  }
}
