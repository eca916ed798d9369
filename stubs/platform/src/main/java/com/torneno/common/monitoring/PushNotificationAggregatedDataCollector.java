// Stand-in for the platform's push metrics: counted with the product metrics, by outcome.
package com.torneno.common.monitoring;

import com.torneno.ap2.pushnotifications.FirebaseResponse;

public final class PushNotificationAggregatedDataCollector {
  private PushNotificationAggregatedDataCollector() {
  }

  public static void recordData(boolean success, FirebaseResponse.PushOutcome outcome, long elapsedMs) {
    ProductMetricsAggregatedDataCollector.recordData("pushNotification." + (success ? "success." : "failure.") + outcome);
  }
}
