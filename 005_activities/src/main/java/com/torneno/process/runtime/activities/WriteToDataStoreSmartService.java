/*
 * Writes one data store entity through WriteToDataStoreCore and exposes the saved value as the
 * service's output. The framework sets the entity id and dynamic inputs through the setters, calls
 * run, and then reads the result through getStoredValues. Run wraps the write so that exactly one
 * product metric, success or failure, is recorded per call. Inside the write, plugin counters,
 * error counts and response times go to a replicated or non-replicated set, depending on the
 * entity.
 */
package com.torneno.process.runtime.activities;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.expr.reaction.ExposedAsReaction;
import com.torneno.monitoring.prometheus.PluginMetrics;
import com.torneno.record.replicainteraction.SmartServiceRecordReplicaInteractor;
import com.torneno.suiteapi.common.Name;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.process.exceptions.SmartServiceException;
import com.torneno.suiteapi.process.framework.TalsatraSmartService;
import com.torneno.suiteapi.process.palette.AutomationSmartServicesDataServices;
import com.torneno.suiteapi.type.NamedTypedValue;
import com.torneno.suiteapi.type.Type;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.TalsatraTypeLong;
import com.torneno.type.external.config.DataStoreEntityDataType;
import com.torneno.type.external.writetodatastore.WriteToDataStoreCore;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.concurrent.TimeUnit;

@AutomationSmartServicesDataServices
public class WriteToDataStoreSmartService extends TalsatraSmartService implements ExposedAsReaction {
  /**
   * Product metric keys; run records exactly one of these two for each call.
   */
  protected static final String PRODUCT_METRIC_SUCCESS = "smartService.writeToDataStoreEntity.total.success";
  protected static final String PRODUCT_METRIC_FAILURE = "smartService.writeToDataStoreEntity.total.failure";
  private final WriteToDataStoreCore writeToDataStoreCore;
  private final TypeService typeService;
  private final ContentService contentService;
  private final GroupService groupService;
  private final PluginMetrics pluginMetrics;
  private final SmartServiceRecordReplicaInteractor replicaInteractor;
  /**
   * Per-execution state: set by the setters before run, and read by the write step.
   */
  private String entityId;
  private List<? extends NamedTypedValue> dynamicInputs;
  /**
   * Null until a write succeeds; afterwards it holds a one-element array.
   */
  private TypedValue[] storedValues;

  public WriteToDataStoreSmartService(
      ContentService contentService
      , GroupService groupService
      , TypeService typeService
      , WriteToDataStoreCore writeToDataStoreCore
      , PluginMetrics pluginMetrics
      , SmartServiceRecordReplicaInteractor replicaInteractor) {
    this.contentService = contentService;
    this.groupService = groupService;
    this.typeService = typeService;
    this.writeToDataStoreCore = writeToDataStoreCore;
    this.pluginMetrics = pluginMetrics;
    this.replicaInteractor = replicaInteractor;
  }

  @Name("DataStoreEntity")
  @DataStoreEntityDataType
  public void setEntityId(String entityId) {
    this.entityId = entityId;
  }

  public void setDynamicInputs(List<? extends NamedTypedValue> inputs) {
    this.dynamicInputs = inputs;
  }

  @Name("StoredValues")
  @Type(namespace = "http://www.talsatra.com/ae/types/2009", name = "Variant?list")
  @SuppressFBWarnings(value = "EI_EXPOSE_REP", justification = "Suppressing warnings which existed prior to enabling build check (AN-174652)")
  public TypedValue[] getStoredValues() {
    return this.storedValues;
  }

  /**
   * Wrapper for a call to writeToDataStoreEntity() that emits a product metric given the success/failure of the smart service.
   */
  public void run() throws SmartServiceException {
    // Starts as the failure key so that an exception from the write leaves it unchanged and
    // failure is recorded.
    String metricKey = PRODUCT_METRIC_FAILURE;
    try {
      writeToDataStoreEntity();
      metricKey = PRODUCT_METRIC_SUCCESS;
    } finally {
      // The finally block records the metric whether the write returns or throws, and the
      // exception still propagates.
      recordProductMetric(metricKey);
    }
  }

  private void writeToDataStoreEntity() throws SmartServiceException {
    Stopwatch stopwatch = Stopwatch.createStarted();
    // Checked once before writing, so the execution counter, error counter and response-time log
    // all use the same replicated or non-replicated set.
    boolean isEntityReplicated = replicaInteractor.isEntityReplicated(entityId);

    if (isEntityReplicated) {
      pluginMetrics.incrementWriteToDataStoreReplicatedExecutions();
    } else {
      pluginMetrics.incrementWriteToDataStoreExecutions();
    }

    boolean success = false;
    TypedValue savedTv;
    try {
      savedTv = writeToDataStoreCore.execute(this.typeService, this.contentService, this.groupService, this.entityId, this.dynamicInputs);
      success = true;
    } catch (Exception e) {
      if (isEntityReplicated) {
        pluginMetrics.incrementWriteToDataStoreReplicatedErrors();
      } else {
        pluginMetrics.incrementWriteToDataStoreErrors();
      }
      // Rethrown after counting, so run still sees the failure and storedValues is not assigned.
      throw e;
    } finally {
      // Response time is logged only after a successful write with a non-empty entity id, so
      // failed writes add no timing samples.
      if (success && !Strings.isNullOrEmpty(entityId)) {
        long elapsedMs = stopwatch.elapsed(TimeUnit.MILLISECONDS);
        if (isEntityReplicated) {
          pluginMetrics.logWriteToDataStoreReplicatedResponseTime(elapsedMs);
        } else {
          pluginMetrics.logWriteToDataStoreResponseTime(elapsedMs);
        }
      }
    }
    // Only reached on success: the saved value is wrapped as a Variant in a one-element array to
    // match the declared Variant list output.
    this.storedValues = new TypedValue[] { new TypedValue(TalsatraTypeLong.VARIANT, savedTv) };
  }

  /**
   * Protected and non-static so a subclass can replace the call to the static collector.
   */
  @VisibleForTesting
  protected void recordProductMetric(String key) {
    ProductMetricsAggregatedDataCollector.recordData(key);
  }
}
