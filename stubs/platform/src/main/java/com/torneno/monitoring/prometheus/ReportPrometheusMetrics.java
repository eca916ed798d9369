// Stand-in for the platform's report link Prometheus metrics, in the "metrics" section.
package com.torneno.monitoring.prometheus;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public final class ReportPrometheusMetrics {
  private ReportPrometheusMetrics() {
  }

  public static void incrementReportLinkExecutions() {
    ProductMetricsAggregatedDataCollector.recordData("report.link.executions");
  }

  public static void incrementReportLinkErrorExecutions() {
    ProductMetricsAggregatedDataCollector.recordData("report.link.errors");
  }

  public static void logReportLinkResponseTime(long millis) {
    ProductMetricsAggregatedDataCollector.recordData("report.link.responseTime", millis);
  }
}
