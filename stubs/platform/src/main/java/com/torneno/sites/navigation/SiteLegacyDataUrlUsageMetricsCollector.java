// Stand-in for the platform's count of legacy site data URLs, per source, in the "metrics" section.
package com.torneno.sites.navigation;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;

public class SiteLegacyDataUrlUsageMetricsCollector {
  public void incrementCounter(Source source) {
    ProductMetricsAggregatedDataCollector.recordData("sites.legacyDataUrl." + source);
  }

  public enum Source {
    NAV_VIEW, BODY_VIEW, REPORT_LINK, START_PROCESS_LINK, RECORD_LINK
  }
}
