// Stand-in for the platform's user response time (URT) gathering: a collector per request, and the elapsed time
// of a record list or view in the "metrics" section under "urt.<kind>.<record type stub>[.<view stub>]".
package com.torneno.urt;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.sail.MetricsCollector;

public interface UserResponseTimeGathererProvider {
  default MetricsCollector newMetricsCollector() {
    return new MetricsCollector() { };
  }

  default void record(String kind, RecordResponseTimeMetadata metadata, MetricsCollector collector, long millis) {
    String view = metadata.getViewUrlStub() == null ? "" : "." + metadata.getViewUrlStub();
    ProductMetricsAggregatedDataCollector.recordData("urt." + kind + "." + metadata.getRecordTypeUrlStub() + view, millis);
  }
}
