// Stand-in for the platform's product metrics: the "metrics" section, key -> {count, sum}.
package com.torneno.common.monitoring;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;

public class ProductMetricsAggregatedDataCollector {
  public static void recordData(String key) {
    recordData(key, 0);
  }

  public static void recordData(String key, long value) {
    ObjectNode metrics = PlatformData.section("metrics");
    synchronized (metrics) {
      ObjectNode metric = metrics.has(key) ? (ObjectNode) metrics.get(key) : metrics.putObject(key);
      metric.put("count", metric.path("count").asLong() + 1).put("sum", metric.path("sum").asLong() + value);
    }
  }
}
