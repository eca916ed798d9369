// Stand-in for the platform's CSP audit log: entries {prefix, report} in the "audit" section's "cspReports" list.
package com.torneno.security.csp;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.platform.PlatformData;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class CspReportAuditLogger {
  private static final Logger LOG = Logger.getLogger(CspReportAuditLogger.class);

  public static void logReport(JSONObject report) {
    logReport(PlatformData.currentUser(), report);
  }

  public static void logReport(String prefix, JSONObject report) {
    LOG.info(prefix + " CSP violation: " + report);
    ArrayNode reports = PlatformData.section("audit").withArray("cspReports");
    synchronized (reports) {
      reports.addObject().put("prefix", prefix).put("report", report.toString());
    }
  }
}
