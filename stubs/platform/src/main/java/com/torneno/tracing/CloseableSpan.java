// Stand-in for the platform's tracing span.
package com.torneno.tracing;

public interface CloseableSpan extends AutoCloseable {
  @Override
  void close();
}
