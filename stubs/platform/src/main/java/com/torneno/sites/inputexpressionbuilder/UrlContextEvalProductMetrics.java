// Stand-in for the platform's URL context metrics of a site page evaluation: on close, with the site rule input
// feature on, one count for a first evaluation or a reevaluation.
package com.torneno.sites.inputexpressionbuilder;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public class UrlContextEvalProductMetrics implements AutoCloseable {
  private final ProductMetricsAggregatedDataCollector collector;
  private final boolean enabled;
  private final boolean firstEval;

  private UrlContextEvalProductMetrics(ProductMetricsAggregatedDataCollector collector, boolean enabled, boolean firstEval) {
    this.collector = collector;
    this.enabled = enabled;
    this.firstEval = firstEval;
  }

  public static UrlContextEvalProductMetrics getUrlProductMetricsRecorderForSites(ProductMetricsAggregatedDataCollector collector,
      boolean sitesRuleInputEnabled, boolean isFirstEval) {
    return new UrlContextEvalProductMetrics(collector, sitesRuleInputEnabled, isFirstEval);
  }

  @Override
  public void close() {
    if (enabled) {
      collector.recordProductMetric(firstEval ? "sites.urlContext.firstEval" : "sites.urlContext.reeval");
    }
  }
}
