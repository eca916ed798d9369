package com.torneno.rest.portalsupport.document;

import com.torneno.loadguardrails.PendingRequest;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream of a downloaded portal document. Reads pass through to the document's stream; closing it also
 * frees, once, the guardrail slot the download has held since the response was built.
 */
public class PortalDocumentFileInputStream extends FilterInputStream {
  private final PendingRequest pendingRequest;
  private boolean released;

  public PortalDocumentFileInputStream(InputStream delegate, PendingRequest pendingRequest) {
    super(delegate);
    this.pendingRequest = pendingRequest;
  }

  @Override
  public void close() throws IOException {
    try {
      super.close();
    } finally {
      if (!released) {
        released = true;
        pendingRequest.removeFromConcurrencyQueue();
      }
    }
  }
}
