// Stand-in for the platform's sites Prometheus metrics: the site header's evaluation time, in the "metrics" section.
package com.torneno.sites;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

import java.util.function.Supplier;

public class SitesPrometheusMetricsCollector {
  public <T> T recordSiteHeaderDuration(Supplier<T> evaluation) {
    long start = System.currentTimeMillis();
    try {
      return evaluation.get();
    } finally {
      ProductMetricsAggregatedDataCollector.recordData("sites.header.duration", System.currentTimeMillis() - start);
    }
  }
}
