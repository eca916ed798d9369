// Stand-in for the platform's link-to-URL conversion: the link's value is its URL.
package com.torneno.uritemplates;

import com.torneno.common.monitoring.ProductMetricsRecorder;
import com.torneno.suiteapi.type.TypedValue;

public final class PushNotificationUriTemplateUtils {
  private PushNotificationUriTemplateUtils() {
  }

  public static String generateUrl(TypedValue link, ProductMetricsRecorder recorder) {
    return String.valueOf(link.getValue());
  }
}
