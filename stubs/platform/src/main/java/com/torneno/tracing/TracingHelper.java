// Stand-in for the platform's tracing: no tracer runs, so there is never a parent span; a new span does nothing.
package com.torneno.tracing;

public final class TracingHelper {
  private TracingHelper() {
  }

  public static CloseableSpan createCloseableSpan(String spanName) {
    return () -> { };
  }

  public static CloseableSpan createDebugCloseableSpanIfParent(String spanName, String configName) {
    return null;
  }

  public static CloseableSpan createDebugCloseableSpan(String spanName, String configName) {
    return null;
  }

  public static void setTag(String key, int value) {
  }
}
