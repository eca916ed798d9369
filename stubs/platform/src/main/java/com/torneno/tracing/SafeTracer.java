// Stand-in for the platform's tracer: spans that record nothing.
package com.torneno.tracing;

public class SafeTracer {
  public CloseableSpan createDebugCloseableSpan(String spanName) {
    return () -> { };
  }

  public CloseableSpan createDebugCloseableSpanIfParent(String spanName) {
    return () -> { };
  }
}
