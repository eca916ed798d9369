// Stand-in for the platform's record usage audit: entries in the "audit" section's "recordUsage" list.
package com.torneno.record.common;

import com.torneno.common.clientstate.ClientState;
import com.torneno.platform.PlatformData;
import com.torneno.record.domain.RecordId;

public final class RecordsUsageAuditLogger {
  private RecordsUsageAuditLogger() {
  }

  public static void logViewDashboardUsage(RecordId<?> recordId, String viewUrlStub, ClientState clientState) {
    log(recordId, viewUrlStub);
  }

  public static void logViewRelatedActionsUsage(RecordId<?> recordId, ClientState clientState) {
    log(recordId, "related-actions");
  }

  private static void log(RecordId<?> recordId, String view) {
    synchronized (PlatformData.class) {
      PlatformData.section("audit").withArray("recordUsage").addObject().put("record", recordId.getRecordIdString()).put("view", view);
    }
  }
}
