// Stand-in for the platform's SAIL x-ray data: what the current request's SAIL rendering reported, per thread.
package com.torneno.common.monitoring;

import com.torneno.common.rest.ClientInteractionType;
import com.torneno.common.rest.OfflineRequestType;
import com.torneno.sail.contracts.SailXrayLogger;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class SailXrayLoggingData {
  private static final ThreadLocal<SailXrayLoggingData> CURRENT = ThreadLocal.withInitial(SailXrayLoggingData::new);
  private final List<String> events = new ArrayList<>();

  public static SailXrayLoggingData current() {
    return CURRENT.get();
  }

  public static void reset() {
    CURRENT.remove();
  }

  public static void notifyPartiallyRendered(boolean partiallyRendered) {
    current().events.add("partiallyRendered=" + partiallyRendered);
  }

  public static void setOutputDataCounts(TypeService ts, TypedValue tv, int componentCount, int byteCount) {
    current().events.add("output type=" + tv.getInstanceType() + " components=" + componentCount + " bytes=" + byteCount);
  }

  public static void notifyOfflineRequestType(OfflineRequestType type) {
    current().events.add("offlineRequest=" + type);
  }

  public static void notifyOfflineActionCacheInteraction(ClientInteractionType type) {
    current().events.add("offlineCacheInteraction=" + type);
  }

  public static void notifyOfflineFormSubmission(SailXrayLogger.OfflineFormSubmissionResult result) {
    current().events.add("offlineFormSubmission=" + result);
  }

  public List<String> getEvents() {
    return events;
  }
}
