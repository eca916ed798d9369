// Stand-in for the platform's tracer (type only).
package com.torneno.tracing;

public interface SafeTracer {
}
