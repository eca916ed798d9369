// Stand-in for the platform's user photos: the cover photo's content id, null when the user has none.
package com.torneno.ag.util;

public class UserPhoto {
  private final Long coverPhotoId;

  public UserPhoto(Long coverPhotoId) {
    this.coverPhotoId = coverPhotoId;
  }

  public Long getCoverPhotoId() {
    return coverPhotoId;
  }
}
