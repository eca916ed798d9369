// Stand-in for the platform's document upload: the bytes written are stored when the stream closes.
package com.torneno.suiteapi.content;

import java.io.ByteArrayOutputStream;
import java.util.function.Consumer;

public class ContentUploadOutputStream extends ByteArrayOutputStream {
  private final ContentUploadApproval approval;
  private Consumer<byte[]> store;

  public ContentUploadOutputStream(ContentUploadApproval approval, Consumer<byte[]> store) {
    this.approval = approval;
    this.store = store;
  }

  public ContentUploadApproval getApproval() {
    return approval;
  }

  @Override
  public void close() {
    if (store != null) {
      store.accept(toByteArray());
      store = null;
    }
  }
}
