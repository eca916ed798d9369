// Stand-in for the platform's upload approval: the ids reserved for the upload.
package com.torneno.suiteapi.content;

public class ContentUploadApproval {
  private final Long[] id;

  public ContentUploadApproval(Long... id) {
    this.id = id;
  }

  public Long[] getId() {
    return id;
  }
}
