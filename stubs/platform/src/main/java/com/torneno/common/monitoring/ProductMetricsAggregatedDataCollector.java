// Stand-in for the platform's product metrics: the "metrics" section, key -> {count, sum}.
package com.torneno.common.monitoring;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.platform.PlatformData;

import java.util.Map;
import java.util.TreeMap;

public class ProductMetricsAggregatedDataCollector implements ProductMetricsRecorder {
  private static final ProductMetricsAggregatedDataCollector COLLECTOR = new ProductMetricsAggregatedDataCollector();

  public static ProductMetricsAggregatedDataCollector getCollector() {
    return COLLECTOR;
  }

  public static Map<String, Long> counts() {
    Map<String, Long> counts = new TreeMap<>();
    PlatformData.section("metrics").fields().forEachRemaining(e -> counts.put(e.getKey(), e.getValue().path("count").asLong()));
    return counts;
  }

  public static void recordData(String key) {
    recordData(key, 0);
  }

  public static void recordData(String key, long value) {
    record(key, 1, value);
  }

  private static void record(String key, long count, long value) {
    ObjectNode metrics = PlatformData.section("metrics");
    synchronized (metrics) {
      ObjectNode metric = metrics.has(key) ? (ObjectNode) metrics.get(key) : metrics.putObject(key);
      metric.put("count", metric.path("count").asLong() + count).put("sum", metric.path("sum").asLong() + value);
    }
  }

  @Override
  public void recordProductMetric(String metricKey) {
    recordData(metricKey);
  }

  @Override
  public void recordProductMetricsDataWithCount(String metricKey, long count) {
    record(metricKey, count, 0);
  }
}
