package com.torneno.rest.record.cfg;

import com.torneno.record.data.recordloaders.ReplicaLoadContext;
import com.torneno.record.data.recordloaders.ReplicaLoadContextBuilderFactory;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeUniqueIdentifier;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.replicaloadevent.ReplicaLoadEvent;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;
import com.torneno.record.service.BulkLoadEnqueuerService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.ReplicaLoadCause;
import com.torneno.record.service.ScheduleManager;
import com.torneno.record.service.ScheduleManagerException;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.text.NumberFormat;
import java.time.Clock;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

@Path("/")
public class RecordTypeRestService {

  /** Relative URL for record data sync status page */
  @VisibleForTesting
  public static final String RECORD_DATA_SYNC_STATUS_PAGE_RELATIVE_URL =
          "/records/record-data-sync-status.html";

  /** Key for start time query parameter in record data sync status page */
  public static final String RECORD_DATA_SYNC_STATUS_PAGE_START_TIME_PARAM = "startTime";

  private static final Logger LOG = Logger.getLogger(RecordTypeRestService.class);

  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final BulkLoadEnqueuerService bulkLoadEnqueuerService;
  private final SpringSecurityContext springSecurityContext;
  private ScheduleManager scheduleManager;
  private ReplicaLoadEventReadService<? extends ReplicaLoadEvent> replicaLoadEventReadService;
  private ReplicaLoadContextBuilderFactory replicaLoadContextBuilderFactory;

  private final Clock clock;

  public RecordTypeRestService (
      RecordTypeDefinitionService recordTypeDefinitionService,
      BulkLoadEnqueuerService bulkLoadEnqueuerService,
      SpringSecurityContext springSecurityContext,
      ScheduleManager scheduleManager,
      ReplicaLoadEventReadService<? extends ReplicaLoadEvent> replicaLoadEventReadService,
      ReplicaLoadContextBuilderFactory replicaLoadContextBuilderFactory) {
    this.recordTypeDefinitionService = Preconditions.checkNotNull(recordTypeDefinitionService);
    this.bulkLoadEnqueuerService = Preconditions.checkNotNull(bulkLoadEnqueuerService);
    this.springSecurityContext = Preconditions.checkNotNull(springSecurityContext);
    this.scheduleManager = scheduleManager;
    this.replicaLoadEventReadService = replicaLoadEventReadService;
    this.replicaLoadContextBuilderFactory = replicaLoadContextBuilderFactory;
    this.clock = Clock.systemUTC();
  }

  @GET
  @Produces(MediaType.APPLICATION_XML)
  public RecordType.RecordTypeList getAvailableRecordType() {
    List<RecordTypeDefinition> definitions = recordTypeDefinitionService.getAllLimited();
    return new RecordType.RecordTypeList(definitions);
  }

  @GET
  @Path("{recordTypeUrlStub}")
  @Produces(MediaType.APPLICATION_XML)
  public RecordTypeDefinition getRecordType(
      @PathParam("recordTypeUrlStub") Long recordTypeUrlStub) throws Exception {
      return recordTypeDefinitionService.get(recordTypeUrlStub);
  }

  @POST
  @Produces(MediaType.APPLICATION_XML)
  public RecordTypeDefinition createRecordType(RecordTypeDefinition rd) {
    recordTypeDefinitionService.create(rd);
    return rd;
  }

  @PUT
  @Path("{recordTypeUrlStub}")
  @Produces(MediaType.APPLICATION_XML)
  public RecordTypeDefinition updateRecordType(
      RecordTypeDefinition rd, @PathParam("recordTypeUrlStub") Long recordTypeUrlStub)
      throws Exception {
    if (rd.getId() == null) {
      throw new InvalidStateException("id attribute is required for update");
    } else if (!rd.getId().equals(recordTypeUrlStub)) {
      throw new InvalidStateException(
          "id of " + RecordType.class.getSimpleName() + " for update does not match URL");
    }

    return recordTypeDefinitionService.update(rd);
  }

  @DELETE
  @Path("{recordTypeUrlStub}")
  public void deleteRecordType(@PathParam("recordTypeUrlStub") Long recordTypeUrlStub) throws Exception {
      recordTypeDefinitionService.delete(recordTypeUrlStub);
  }

  @GET
  @Path("sync/recordType/{recordTypeUrlStubs}")
  @Produces(MediaType.TEXT_PLAIN)
  public String syncRecordTypes(
      @PathParam("recordTypeUrlStubs") String concatenatedRecordTypeUrlStubs) throws Exception {

    validateAdhocSyncEnabled();

    List<String> recordTypeUrlStubs = Arrays.asList(concatenatedRecordTypeUrlStubs.split(","));

    List<Callable<SupportsReadOnlyReplicatedRecordType>> recordTypeSuppliers =
        recordTypeUrlStubs.stream()
            .map(recordTypeUrlStub -> ((Callable<SupportsReadOnlyReplicatedRecordType>)
                    () -> recordTypeDefinitionService.getByUrlStub(recordTypeUrlStub)))
            .collect(Collectors.toList());

    return syncRecordTypes(recordTypeUrlStubs, recordTypeSuppliers, false);
  }

  /**
   * Requests an asynchronous sync of all synced record types, each run as admin, then redirects
   * the user to a page where they can view the status of the record data sync process.
   *
   * @return redirect to the record data sync status page
   */
  @GET
  @Path("sync/all")
  @Produces(MediaType.TEXT_HTML)
  public Response syncAllRecordTypes() throws Exception {

    validateAdhocSyncEnabled();

    List<SupportsReadOnlyReplicatedRecordType> recordTypes =
        springSecurityContext.runAsAdmin(this::getAllSyncedRecordTypes);

    List<String> recordTypeUrlStubs =
        recordTypes.stream().map(RecordTypeUniqueIdentifier::getUrlStub).collect(Collectors.toList());

    List<Callable<SupportsReadOnlyReplicatedRecordType>> recordTypeSuppliers =
        recordTypes.stream()
            .map(recordType -> ((Callable<SupportsReadOnlyReplicatedRecordType>) () -> recordType))
            .collect(Collectors.toList());

    long startTime = clock.millis();
    syncRecordTypes(recordTypeUrlStubs, recordTypeSuppliers, true);

    // Build the redirect URL
    SuiteConfiguration suiteConfiguration =
        ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    String statusPageUrl = String.format("%s%s?%s=%s",
        suiteConfiguration.getBaseUri(),
        RECORD_DATA_SYNC_STATUS_PAGE_RELATIVE_URL,
        RECORD_DATA_SYNC_STATUS_PAGE_START_TIME_PARAM,
        startTime);

    // Redirect the client to the status page
    return Response.temporaryRedirect(URI.create(statusPageUrl)).build();
  }

  /**
   * Returns sync status data for all synced record types as JSON
   *
   * @param locale The locale of the client requesting the status
   * @param startTime Only consider record syncs that started at or after this epoch time in
   *     milliseconds; can be null or zero
   * @return JSON representation of data sync status for all synced record types
   */
  @GET
  @Path("sync/status")
  @Produces(MediaType.APPLICATION_JSON)
  public String syncStatus(@Context Locale locale, @QueryParam("startTime") Long startTime)
          throws Exception {

    validateAdhocSyncEnabled();

    List<Map<String, String>> syncStatusData = getSyncStatusData(locale, startTime);
    JSONArray json = new JSONArray(syncStatusData.stream()
        .map(JSONObject::new)
        .collect(Collectors.toList()));
    return json.toString();
  }

  private void validateAdhocSyncEnabled() throws InvalidStateException {
    FeatureToggleConfiguration featureToggles =
        ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    if (!featureToggles.areHomeFeaturesEnabled() && !featureToggles.enableTalsatraEngineeringFeatures()) {
      throw new InvalidStateException();
    }
  }

  private String syncRecordTypes(List<String> recordTypeUrlStubs, 
      List<Callable<SupportsReadOnlyReplicatedRecordType>> recordTypeSuppliers, boolean async) {
    String loggedInUsername = springSecurityContext.getCurrentUsername();

    StringBuilder statusMessage = new StringBuilder();

    for (int i = 0; i < recordTypeUrlStubs.size(); i++) {
      String recordTypeUrlStub = recordTypeUrlStubs.get(i);
      Callable<SupportsReadOnlyReplicatedRecordType> recordTypeSupplier = recordTypeSuppliers.get(i);
      String singleStatusMessage =
          springSecurityContext.runAsAdmin(
              () ->
                  syncRecordType(loggedInUsername, recordTypeUrlStub, recordTypeSupplier, async));
      statusMessage.append(singleStatusMessage);
    }

    return statusMessage.toString();
  }

  /**
   * Syncs the data of a single record type, logs which user initiated the sync, and returns a
   * status message regarding the record sync
   *
   * @param loggedInUsername Name of logged-in user who initiated this record sync
   * @param recordTypeUrlStub The unique identifier for use in URLs for the record type
   * @param recordTypeSupplier A callable that will return the read-only replicated record type
   *     for the given recordTypeUrlStub
   * @param async Whether to run asynchronously
   * @return Message regarding success or failure
   */
  private String syncRecordType(
      String loggedInUsername,
      String recordTypeUrlStub,
      Callable<SupportsReadOnlyReplicatedRecordType> recordTypeSupplier,
      boolean async) {
    SupportsReadOnlyReplicatedRecordType recordType = null;
    boolean resetJobSuccessful = false;

    try {
      recordType = recordTypeSupplier.call();
      LOG.warn(
          String.format(
              "Record sync for Record Type \"%s\" initiated by user \"%s\"",
              recordType.getName(), loggedInUsername));

      ReplicaLoadContext replicaLoadContext =
          replicaLoadContextBuilderFactory.create().cause(ReplicaLoadCause.MANUAL_REQUEST).build();

      resetJobSuccessful = syncQuartzTrigger(recordType);
      if (async) {
        bulkLoadEnqueuerService.loadAllRecordRowsAsync(recordType, replicaLoadContext);
      } else {
        bulkLoadEnqueuerService.loadAllRecordRows(recordType, replicaLoadContext);
      }
      return String.format(
          "Record Sync %s! (Record Type: \"%s\") (Quartz Job Reset: %s)%n",
          async ? "Requested" : "Completed", recordType.getName(), resetJobSuccessful);
    } catch (Exception e) {
      LOG.error("Error syncing record data", e);
      return recordType == null
          ? String.format(
              "Record Sync Failed! (Record Type: \"%s\") (Quartz Job Reset: %s) %s%n",
              recordTypeUrlStub, resetJobSuccessful, e)
          : String.format(
              "Record Sync Failed! (Record Type: \"%s\") (Quartz Job Reset: %s) %s%n",
              recordType.getName(), resetJobSuccessful, e);
    }
  }

  /**
   * Sync quartz triggers and jobs for immediate execution and future recurrence
   *
   * @param recordTypeDefinition The definition of the record type whose data is being sync'd
   * @return Whether the sync process was successful
   */
  private boolean syncQuartzTrigger(SupportsReadOnlyReplicatedRecordType recordTypeDefinition) {
    try {
      scheduleManager.syncQuartzTrigger(recordTypeDefinition);
      return true;
    } catch (ScheduleManagerException e) {
      LOG.error("Error resetting job and recurring trigger", e);
      return false;
    }
  }

  /**
   * Returns sync status data for all synced record types
   *
   * @param locale The locale of the client requesting the status
   * @param startTime Only consider record syncs that started at or after this epoch time in
   *     milliseconds; can be null or zero
   * @return Sync status data for all synced record types, as a list of attributes maps suitable
   *     for conversion to JSON
   */
  private List<Map<String, String>> getSyncStatusData(Locale locale, Long startTime) {

    List<SupportsReadOnlyReplicatedRecordType> recordTypes = getAllSyncedRecordTypes();

    List<String> recordTypeUuids =
        recordTypes.stream().map(RecordTypeUniqueIdentifier::getUuid).collect(Collectors.toList());
 
    Map<String, ? extends ReplicaLoadEvent> loadEvents =
        getReplicaLoadEvents(recordTypeUuids).stream()
            .collect(Collectors.toMap(ReplicaLoadEvent::getRecordTypeUuid, replicaLoadEvent -> replicaLoadEvent));

    NumberFormat numberFormat = NumberFormat.getIntegerInstance(locale);
    return recordTypes.stream()
        .map(recordType -> {
          ReplicaLoadEvent event = loadEvents.get(recordType.getUuid());
          boolean hasRelevantEvent = event != null && (
              startTime == null
              || startTime == 0
              || startTime <= event.getStartTimeMs());
          if (hasRelevantEvent) {
            return formatSyncStatusDataItem(
                numberFormat,
                recordType.getName(),
                event.getStatus().getStatusText(),
                event.getTotalSourceRowsToSync(),
                event.getReplicaRowsWritten());
          } else {
            return formatSyncStatusDataItem(numberFormat, recordType.getName(), "REQUESTED", null, null);
          }
        })
        .collect(Collectors.toList());
  }

  /**
   * Build a map containing the relevant attributes for a sync status item for a given record type
   *
   * @param numberFormat Locale specific number formatter
   * @param recordTypeName User facing record type name
   * @param status User facing status text for the record type sync
   * @param totalRowCount Total number of data rows the sync is expected to process
   * @param syncedRowCount Number of data rows already processed
   * @return Map containing the formatted sync status attributes (name, status, total row count, and
   *     already synced row count), suitable for conversion to JSON
   */
  private Map<String, String> formatSyncStatusDataItem(
      NumberFormat numberFormat,
      String recordTypeName,
      String status,
      Integer totalRowCount,
      Integer syncedRowCount) {
    return ImmutableMap.of(
        "recordTypeName", recordTypeName,
        "status", status,
        "totalRowsToSync", formatCount(numberFormat, totalRowCount),
        "syncedRowCount", formatCount(numberFormat, syncedRowCount));
  }

  /** Localized formatting of the given count */
  private String formatCount(NumberFormat numberFormat, Integer count) {
    return (count == null || count == Integer.MIN_VALUE) ? "?" : numberFormat.format(count);
  }

  /** Get all synced record types, sorted by name. Should be non-null, but could be empty. */
  private List<SupportsReadOnlyReplicatedRecordType> getAllSyncedRecordTypes() {
    List<RecordTypeDefinition> allRecordTypes = recordTypeDefinitionService.getAll(false, false);
    return allRecordTypes.stream()
            .filter(RecordTypeDefinition::getIsReplicaEnabled)
            .sorted(Comparator.comparing(RecordTypeDefinition::getName))
            .collect(Collectors.toList());
  }

  private List<? extends ReplicaLoadEvent> getReplicaLoadEvents(List<String> recordTypeUuids) {
    return replicaLoadEventReadService.getReplicaLoadEventsForRecordTypeUuids(recordTypeUuids);
  }
}
