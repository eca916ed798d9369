/*
 * Receives browser reports and client usage metrics over POST and records them as counters through
 * ProductMetricsAggregatedDataCollector. The three CSP endpoints read the raw body and take its
 * "csp-report" object. They count its effective and violated directives under prefixed keys, then
 * pass the report to CspReportAuditLogger; the two anonymous endpoints use the two-argument form
 * of that call. The usage-flush endpoint parses a JSON array of entries that have a key and an
 * optional metric. It records the batch size, validates each key by length and by pattern, and
 * records each valid key with or without a value. Any failure in that endpoint is counted under a
 * single parse-failure key.
 */
package com.torneno.rest.logging;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.security.csp.CspReportAuditLogger;
import com.torneno.type.json.JsonObject;
import com.torneno.type.json.parsers.JsonParserAdapter;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

@Path ("/")
public class LoggingRestService {
    private static final String CSP_REPORT = "csp-report";
    private static final String EFFECTIVE_DIRECTIVE = "effective-directive";
    private static final String VIOLATED_DIRECTIVE = "violated-directive";

    // Recorded when a report carries neither directive, so such reports are still counted.
    private static final String NO_DIRECTIVE = "logging.violation.no-effective-or-violated-directive";
    // Each prefix is followed by the formatted directive; for example, a violated directive of
    // "script-src 'self'" is recorded as logging.violation.violated-directive.script-src.
    private static final String EFFECTIVE_PREFIX = "logging.violation.effective-directive.";
    private static final String VIOLATED_PREFIX = "logging.violation.violated-directive.";

    private static final Logger APPSERVER_LOG = Logger.getLogger(LoggingRestService.class);

    // Keys that postBufferedClientUsageData records about the batch itself rather than on behalf
    // of the client.
    public static final String CLIENT_METRICS_KEY_TOO_LONG = "clientmetrics.key.toolong";
    public static final String CLIENT_METRICS_BATCH_SIZE = "clientmetrics.batch.size";
    public static final String CLIENT_METRICS_PARSE_FAILURE = "clientmetrics.parse.failure";
    public static final String CLIENT_METRICS_KEY_INVALID = "clientmetrics.key.invalid";
    
    /*
    This pattern allows letters, digits and single periods; a valid key name cannot start or end with a period
    or contain two periods in a row. The expression also matches a zero length string, so in
    postBufferedClientUsageData we also validate that the input is not a zero length string.
    */
    private static final String VALID_CLIENT_METRIC_KEY_PATTERN = "(?!\\.)(?:(?!\\.\\.)(?!\\.$)[A-Za-z0-9.])*$";

    @POST
    @Path ("csp/report")
    public void postReportInformation(@Context HttpServletRequest request) throws ParseException {
        // An IOException while reading is logged and swallowed, so the client gets no error. A
        // missing "csp-report" object throws org.json's unchecked JSONException, which is not
        // caught here.
        try (InputStream requestInputStream = request.getInputStream()) {
            String rawRequest = IOUtils.toString(requestInputStream);
            JSONObject json = new JSONObject(rawRequest);
            JSONObject report = json.getJSONObject(CSP_REPORT);
            // Metrics are recorded before the audit log call, so a report is counted even if audit
            // logging then fails.
            logCspReportToProductMetrics(report);
            CspReportAuditLogger.logReport(report);
        } catch (IOException e) {
            APPSERVER_LOG.error("Could not stream and log CSP request information properly", e);
        }
    }

    @POST
    @Path ("csp-dynamic/report")
    @AnonymousAllowed
    public void postDynamicReportInformation(@Context HttpServletRequest request) throws ParseException {
        logCspAnonymousEndpoint(request, "Could not stream and log dynamic domain CSP request information properly");
    }

    @POST
    @Path ("csp-static/report")
    @AnonymousAllowed
    public void postStaticReportInformation(@Context HttpServletRequest request) throws ParseException {
        logCspAnonymousEndpoint(request, "Could not stream and log static domain CSP request information properly");
    }

    private void logCspAnonymousEndpoint(HttpServletRequest request, String errorMessage) throws ParseException {
        try (InputStream requestInputStream = request.getInputStream()) {
            String rawRequest = IOUtils.toString(requestInputStream);
            JSONObject json = new JSONObject(rawRequest);
            JSONObject report = json.getJSONObject(CSP_REPORT);
            logCspReportToProductMetrics(report);
            CspReportAuditLogger.logReport("", report);
        } catch (IOException e) {
            APPSERVER_LOG.error(errorMessage, e);
        }
    }
    
    @POST
    @Path ("usage/flush")
    @Consumes ("application/json")
    public void postBufferedClientUsageData(String messageBody) {
        try {
            // A body that does not parse to an ArrayList ends in the catch block below, and
            // nothing is recorded apart from the failure count.
            ArrayList<Object> jsonArray = (ArrayList<Object>)JsonParserAdapter.fromJsonArray(messageBody); //Cast response from Json to ArrayList
            int batchSize = jsonArray.size();
            // The batch size is recorded before any entry is checked, so it also counts entries
            // later rejected as invalid.
            ProductMetricsAggregatedDataCollector.recordData(CLIENT_METRICS_BATCH_SIZE, batchSize);

            for (int i = 0; i < batchSize; i++) {
                Object data = jsonArray.get(i);
                // A non-string key throws ClassCastException and stops the whole batch in the
                // catch block, but entries recorded before it stay recorded.
                String key = (String)JsonObject.get(data, "key");
                // Length is checked before the pattern; for example, a 1001-character key records
                // the value 1001 under the too-long key and is never matched against the regex.
                if (key.length() > 1000) {
                    ProductMetricsAggregatedDataCollector.recordData(CLIENT_METRICS_KEY_TOO_LONG, key.length());
                    APPSERVER_LOG.error("The client metrics key exceeded the allowed length of 1000 characters");
                } else if (!key.matches(VALID_CLIENT_METRIC_KEY_PATTERN) || key.isEmpty()) {
                    ProductMetricsAggregatedDataCollector.recordData(CLIENT_METRICS_KEY_INVALID);
                    APPSERVER_LOG.error("The client metrics key is in an invalid form.");
                } else {
                    if (JsonObject.has(data, "metric")) {           
                        // A metric that is not an Integer, such as a fractional number, throws
                        // ClassCastException and ends the batch. Because of toUnsignedLong, a
                        // negative value such as -1 is recorded as 4294967295.
                        Integer metric = (Integer)JsonObject.get(data, "metric");
                        ProductMetricsAggregatedDataCollector.recordData(key, Integer.toUnsignedLong(metric));
                    } else { 
                        // An entry without a metric is recorded as a bare occurrence of its key.
                        ProductMetricsAggregatedDataCollector.recordData(key);
                    }
                } 
            }
        } catch (Exception e) {
            ProductMetricsAggregatedDataCollector.recordData(CLIENT_METRICS_PARSE_FAILURE);
            APPSERVER_LOG.error("Unable to parse log data for client usage metrics", e);
        }
    }

    private void logCspReportToProductMetrics(JSONObject report) {
        // optString returns an empty string when the field is absent, so the isEmpty checks treat
        // a missing directive and an empty one alike.
        String effectiveValue = report.optString(EFFECTIVE_DIRECTIVE);
        if (!effectiveValue.isEmpty()) {
            ProductMetricsAggregatedDataCollector.recordData(EFFECTIVE_PREFIX + formatCspReportForMetrics(effectiveValue));
        }

        String violatedValue = report.optString(VIOLATED_DIRECTIVE);
        if (!violatedValue.isEmpty()) {
            ProductMetricsAggregatedDataCollector.recordData(VIOLATED_PREFIX + formatCspReportForMetrics(violatedValue));
        }

        // A report with both directives is counted under both prefixes; this key is recorded only
        // when both are absent.
        if (violatedValue.isEmpty() && effectiveValue.isEmpty()) {
            ProductMetricsAggregatedDataCollector.recordData(NO_DIRECTIVE);
        }
    }

    /**
     * A directive value may carry additional information after the directive type that is not needed for metrics.
     * When the value contains a space, only the first token is kept, with every character other than an
     * ASCII letter or a hyphen removed.
     */
    private String formatCspReportForMetrics(String value) {
        // For example, "script-src 'self' https:" yields "script-src", while a value without
        // spaces is returned untouched, characters included.
        if (value.contains(" ")) {
            String[] parts = value.split(" ");
            return parts[0].replaceAll("[^a-zA-Z\\-]", "");
        } else {
            return value;
        }
    }
}
