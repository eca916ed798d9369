/*
 * Starts a process for a portal by handing activation to the parent bridge, which is set up with a
 * fixed schema id and the process design service. When the "success" entry of the result
 * dictionary equals the boolean true constant, a product metric is recorded. The result is
 * returned unchanged either way.
 */
package com.torneno.rest.portalsupport.process;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.process.ProcessDesignService;

public class StartProcessReactionForPortals extends PluginSmartServiceBridgeReactionForPortals {
    private static final String PROCESS_STARTED_FROM_PORTAL_PRODUCT_METRIC_KEY = "portals.startProcess";
    private static final String AC_SCHEMA_LOCAL_ID = "talsatra.system.smart-services.start-process-2";

    public StartProcessReactionForPortals(ProcessDesignService processDesignService) {
        super(AC_SCHEMA_LOCAL_ID, processDesignService);
    }

    @Override
    public Value<Dictionary> activate(Value[] args) {
        final Value<Dictionary> result = super.activate(args);
        recordProductMetricIfSuccess(result);
        return result;
    }

    private void recordProductMetricIfSuccess(Value<Dictionary> result) {
        // Calling equals on the constant means a missing "success" entry gives false and records
        // nothing.
        if (Constants.BOOLEAN_TRUE.equals(result.getValue().getAtKey("success"))) {
            ProductMetricsAggregatedDataCollector.recordData(PROCESS_STARTED_FROM_PORTAL_PRODUCT_METRIC_KEY);
        }
    }
}
