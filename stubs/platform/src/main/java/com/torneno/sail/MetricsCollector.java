// Stand-in for the platform's SAIL metrics collector.
package com.torneno.sail;

public interface MetricsCollector {
}
