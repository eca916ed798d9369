// Stand-in for the platform's product metrics recorder.
package com.torneno.common.monitoring;

public interface ProductMetricsRecorder {
  void recordProductMetric(String metricKey);

  void recordProductMetricsDataWithCount(String metricKey, long count);
}
