// Stand-in for the platform's product metrics: counters in memory, keyed by metric name.
package com.torneno.common.monitoring;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ProductMetricsAggregatedDataCollector implements ProductMetricsRecorder {
  private static final ProductMetricsAggregatedDataCollector COLLECTOR = new ProductMetricsAggregatedDataCollector();
  private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

  public static ProductMetricsAggregatedDataCollector getCollector() {
    return COLLECTOR;
  }

  public static Map<String, Long> counts() {
    return new TreeMap<>(COUNTS);
  }

  public static void recordData(String key) {
    COUNTS.merge(key, 1L, Long::sum);
  }

  @Override
  public void recordProductMetric(String metricKey) {
    recordData(metricKey);
  }

  @Override
  public void recordProductMetricsDataWithCount(String metricKey, long count) {
    COUNTS.merge(metricKey, count, Long::sum);
  }
}
