/*
 * Serves two POST endpoints for portals: a record-type query that returns JSON, and a grid export
 * that streams an .xlsx file. The query path checks the feature toggle and the service account,
 * parses the body, gets admission from a guardrail manager, records a metric, and runs the query
 * as the service account. It then serializes the result and maps each exception type to an HTTP
 * status. The export path gets admission, records a metric, reads typed fields from a JSON map,
 * and hands everything to a DataExportStreamingOutput together with the pending request. Both
 * endpoints share the guardrail managers and metric collector set in the constructor; the export
 * also uses the QueryRecord.
 */
package com.torneno.portalsupport.rest.records;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.TalsatraScriptContextBuilder;
import com.torneno.core.expr.portable.JsonContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.dataexport.DataExportCore;
import com.torneno.dataexport.DataExportServices;
import com.torneno.dataexport.DataExportStreamingOutput;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.loadguardrails.GuardrailManager;
import com.torneno.loadguardrails.PendingRequest;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.portalsupport.rest.PortalRestServiceUtils;
import com.torneno.record.data.RecordTypeFieldEvaluatorFactory;
import com.torneno.record.data.query.QueryRecord;
import com.torneno.record.data.query.QueryRecordTypeSelectionFactory;
import com.torneno.record.data.query.RecordQueryProjectionTranslatorProvider;
import com.torneno.record.data.query.util.RecordQueryUtilFactory;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.fn.PortalsRecordTypeVersionValidatorImpl;
import com.torneno.record.fn.QueryRecordRequest;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.fn.RecordVersionMismatchException;
import com.torneno.record.fn.util.PortalJsonContextHelper;
import com.torneno.record.query.service.DefaultFilterService;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordDataReadService;
import com.torneno.record.service.SyncedUserRecordService;
import com.torneno.record.userFilters.FacetPostProcessorImpl;
import com.torneno.record.userFilters.xbr.IsModernXbrPredicateImpl;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tracing.SafeTracer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/")
public class PortalRecordsRestService {
    /**
     * Metric names passed to the product metrics collector, one per endpoint.
     */
    private static final String PORTAL_QUERY_RECORD_TYPE_METRIC = "portals.queryRecordType";
    private static final String PORTAL_GRID_DATA_EXPORT_METRIC = "portals.grids.dataExport";
    private static final Logger LOG = Logger.getLogger(PortalRecordsRestService.class);
    /**
     * Gson with a Value type adapter from QueryRecordRequest, so request bodies containing Value
     * parameters can be deserialized.
     */
    private static final Gson GSON = QueryRecordRequest.getGsonWithValueAdapter();
    /**
     * Label passed to the guardrail manager when a query request asks for admission.
     */
    private static final String REQUEST_TYPE_NAME_QUERY_RECORD = "Query Record";
    private static final String REQUEST_TYPE_NAME_DOWNLOAD_GRID = "Download Grid";
    /**
     * Shared log message for every query failure branch.
     */
    private static final String ERROR_EXECUTING_FUNCTION_MESSAGE = "Error executing queryRecordTypeFunction";

    private final QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor;
    private final FeatureToggleClient featureToggleClient;
    /**
     * Both guardrail managers stay null when the constructor is given a null factory.
     */
    private final GuardrailManager queryRecordTypeGuardrailManager;
    private final GuardrailManager exportGridDataGuardrailManager;
    private final ProductMetricsAggregatedDataCollector productMetricsCollector;
    private final DataExportServices dataExportServices;
    private final QueryRecord queryRecord;
    private final SafeTracer tracer;

    /**
     * Builds a QueryRecord from parts of dataExportServices and the given services, then delegates
     * to the other constructor with the global metrics collector. The lambda passed as the
     * read-only-replicated predicate answers false for every record type.
     */
    public PortalRecordsRestService(QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                    FeatureToggleClient featureToggleClient,
                                    PortalGuardrailManagerFactory portalGuardrailManagerFactory,
                                    DataExportServices dataExportServices,
                                    RecordDataReadService recordDataReadService,
                                    RecordTypeFactory recordTypeFactory,
                                    RelationshipServiceFactory relationshipServiceFactory,
                                    DefaultFilterService defaultFilterService,
                                    RecordFieldDataSupplier recordFieldDataSupplier,
                                    RecordTypeResolverProvider recordTypeResolverProvider,
                                    QueryRecordTypeSelectionFactory queryRecordTypeSelectionFactory,
                                    RecordQueryProjectionTranslatorProvider recordQueryProjectionTranslatorProvider,
                                    SafeTracer tracer,
                                    SyncedUserRecordService syncedUserRecordService) {
        this(queryRecordTypeFunctionExecutor,
                featureToggleClient,
                portalGuardrailManagerFactory,
                ProductMetricsAggregatedDataCollector.getCollector(),
                new QueryRecord(
                        dataExportServices.getRecordQueryCreator(),
                        recordDataReadService,
                        recordTypeFactory,
                        new RecordTypeFieldEvaluatorFactory(
                                dataExportServices.getServiceContextProvider(),
                                dataExportServices.getTypeService(),
                                new FacetPostProcessorImpl(),
                                new IsModernXbrPredicateImpl(),
                                recordFieldDataSupplier,
                                dataExportServices.getGenerateUserFilterExpression(),
                                featureToggleClient,
                                relationshipServiceFactory
                        ),
                        defaultFilterService,
                        new RecordQueryUtilFactory(
                                dataExportServices.getServiceContextProvider(),
                                relationshipServiceFactory,
                                recordTypeResolverProvider,
                                new IsModernXbrPredicateImpl(),
                                recordTypeFactory),
                        recordTypeResolverProvider,
                        queryRecordTypeSelectionFactory,
                        recordQueryProjectionTranslatorProvider,
                        readOnlyReplicatedRecordType -> false,
                        syncedUserRecordService
                ),
                tracer,
                dataExportServices
        );
    }

    /**
     * Takes ready-built collaborators, so callers can supply their own QueryRecord and metrics
     * collector.
     */
    public PortalRecordsRestService(QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                    FeatureToggleClient featureToggleClient,
                                    PortalGuardrailManagerFactory portalGuardrailManagerFactory,
                                    ProductMetricsAggregatedDataCollector productMetricsCollector,
                                    QueryRecord queryRecord,
                                    SafeTracer tracer,
                                    DataExportServices dataExportServices) {
        this.queryRecordTypeFunctionExecutor = queryRecordTypeFunctionExecutor;
        this.featureToggleClient = featureToggleClient;

        // With no factory there is nothing to create the managers from, so both fields are left
        // null.
        if (portalGuardrailManagerFactory == null) {
            this.queryRecordTypeGuardrailManager = null;
            this.exportGridDataGuardrailManager = null;
        } else {
            this.queryRecordTypeGuardrailManager = portalGuardrailManagerFactory.forQueryRecordType();
            this.exportGridDataGuardrailManager = portalGuardrailManagerFactory.forExportGridData();
        }
        this.productMetricsCollector = productMetricsCollector;
        this.dataExportServices = dataExportServices;
        this.queryRecord = queryRecord;
        this.tracer = tracer;
    }

    /**
     * Answers 404 when portals are disabled and 401 when no service account is configured.
     * Otherwise it answers 503 when the guardrail rejects the request, 200 with the JSON result,
     * 400 on a record version mismatch, 401 on a privilege failure, and 500 for any other
     * exception.
     */
    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    @Path("/record-query")
    public Response evaluateQueryRecord(String body) {
        // The endpoint reports 404 rather than 403, so it looks absent while portals are off.
        if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
            LOG.error("Attempted to call portals query record endpoint when portals are disabled.");
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        // Both checks run before the body is parsed, so an unauthorized call does no parsing and
        // uses no guardrail capacity.
        String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();
        if (serviceAcctUsername.isEmpty()) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // Parsing happens before the try block. A parse exception is therefore not mapped by the
        // catch clauses below and propagates out of the method.
        QueryRecordRequest queryRecordRequest = GSON.fromJson(body, QueryRecordRequest.class);
        // The try-with-resources closes the pending request on every exit, including the 503
        // return and every catch branch.
        try (PendingRequest<?> portalRequest = queryRecordTypeGuardrailManager.request(REQUEST_TYPE_NAME_QUERY_RECORD)) {
            if(portalRequest.isRejected())
                return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();

            // The metric is recorded only for requests the guardrail admitted.
            recordProductMetric(PORTAL_QUERY_RECORD_TYPE_METRIC);
            // The executor runs under the service account's security context. The validator
            // carries the record type version UUID the client sent, and a version that does not
            // match surfaces as RecordVersionMismatchException.
            Value<?> result = SpringSecurityContextHelper.runAs(
                    serviceAcctUsername,
                    () -> queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(
                        queryRecordRequest.getQueryRecordTypeParameters(),
                        TalsatraScriptContextBuilder.init().buildTop(),
                        new PortalsRecordTypeVersionValidatorImpl(
                                queryRecordRequest.getRecordTypeVersionUuid())));

            // Wrapping the result in a Variant serializes it as a variant, not as its bare type,
            // using the portal-specific JSON context.
            JsonContext jsonContext = PortalJsonContextHelper.getJsonContextForPortals();
            String externalizedResult = Type.VARIANT.valueOf(new Variant(result)).toJson(jsonContext);

            return Response
                    .status(Response.Status.OK)
                    .header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON)
                    .entity(externalizedResult)
                    .build();
        } catch (RecordVersionMismatchException e) {
            // Logged at info without a stack trace. The body is the exception serialized by its
            // own minimal Gson, so the client receives the mismatch details.
            LOG.info(ERROR_EXECUTING_FUNCTION_MESSAGE);
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(RecordVersionMismatchException
                            .getGsonForMinimalExceptionSerialization()
                            .toJson(e))
                    .build();
        } catch (TalsatraRuntimeException e) {
            // A privilege failure arrives wrapped as the cause of a TalsatraRuntimeException and
            // is turned into 401; every other TalsatraRuntimeException becomes 500. This clause
            // must stay above the generic Exception clause to be reached.
            if (e.getCause() instanceof InsufficientPrivilegesException) {
                LOG.error("Unable to access record - service account unauthorized to obtain this information");
                return Response.status(Response.Status.UNAUTHORIZED)
                        .entity(e.getMessage())

                        .build();
            } else {
                LOG.error(ERROR_EXECUTING_FUNCTION_MESSAGE, e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
            }
        } catch (Exception e) {
            // Fallback for every other failure; the exception message is returned as the response
            // body.
            LOG.error(ERROR_EXECUTING_FUNCTION_MESSAGE, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }

    /**
     * Streams an .xlsx export of grid data described by a JSON map. It returns 503 when the
     * guardrail rejects the request and 500 when any step before the response is built throws.
     */
    @POST
    @Produces({"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"})
    @Path("/download-grid")
    public Response streamGridFieldDataExport(@Context ClientState clientState, String exportDataJson) {
        // Not in a try-with-resources, because the pending request must outlive this method: on
        // success it is handed to the streaming output rather than closed here.
        PendingRequest<?> portalRequest = exportGridDataGuardrailManager.request(REQUEST_TYPE_NAME_DOWNLOAD_GRID);
        if (portalRequest.isRejected()) {
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }
        // Recorded once admission succeeds, before the body is parsed, so requests that later fail
        // to parse are still counted.
        recordProductMetric(PORTAL_GRID_DATA_EXPORT_METRIC);
        try {
            // The raw cast relies on the parsed JSON being a map of Values. Each getter below
            // casts its value, so a field of an unexpected type throws ClassCastException and ends
            // in the 500 branch.
            @SuppressWarnings("unchecked")
            Map<String, Value<?>> exportData = (Map<String, Value<?>>) (Map) Type.MAP.fromJson(exportDataJson);
            String documentName = getStringValue(exportData, "documentName");
            String source = getStringValue(exportData, "source");
            String searchQuery = getStringValue(exportData, "searchQuery");
            String columnsExpression = getStringValue(exportData, "columnsExpression");
            Integer batchSize = getIntegerValue(exportData, "batchSize");
            // When the body has no batchSize, batches of 1000 are used.
            batchSize = (batchSize == null) ? 1000 : batchSize;
            // Optional; converted to Long by toLong before being passed on, and it stays null when
            // absent.
            Integer totalCount = getIntegerValue(exportData, "totalCount");
            TypedValue filters = getTypedValue(exportData, "filters");
            TypedValue appliedUserFilters = getTypedValue(exportData, "appliedUserFilters");
            TypedValue facetOptionGroups = getTypedValue(exportData, "facetOptionGroups");
            TypedValue sortInfo = getTypedValue(exportData, "sortInfo");
            TypedValue additionalBindings = getTypedValue(exportData, "additionalBindings");
            Record[] relatedRecordData = getRecord(exportData, "relatedRecordData");

            // Both site URL keys are present with null values; LinkedHashMap keeps them in
            // insertion order.
            Map<String, String> siteMetadata = new LinkedHashMap<>();
            siteMetadata.put(ClientState.StateField.SITE_URL_STUB.name(), null);
            siteMetadata.put(ClientState.StateField.SITE_PAGE_URL_STUB.name(), null);

            // The output receives the pending guardrail request as its last argument, together
            // with the parsed export settings, the client state and the shared QueryRecord.
            DataExportStreamingOutput output = new DataExportStreamingOutput(
                    source,
                    filters,
                    dataExportServices,
                    appliedUserFilters,
                    facetOptionGroups,
                    searchQuery,
                    siteMetadata,
                    sortInfo, toLong(totalCount),
                    columnsExpression,
                    batchSize,
                    additionalBindings,
                    clientState,
                    queryRecord,
                    DataExportCore.DataExportEnvironment.RECORD_POWERED_GRID,
                    relatedRecordData,
                    tracer,
                    new ArrayList<>(),
                    false,
                    portalRequest);

            // The file name is documentName plus ".xlsx". An absent or empty documentName becomes
            // null in getStringValue, and string concatenation then yields "null.xlsx". The
            // response is built with the chunked TE header.
            return ContentStreamHelper.helper().createResponseBuilder(
                            output,
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            clientState.getUserAgent().asString(),
                            documentName + ".xlsx")
                    .header("TE", "chunked")
                    .build();
        } catch (Exception e) {
            // The guardrail request is closed only on this path; on success it travels with the
            // streaming output.
            LOG.error("Error when downloading record data", e);
            portalRequest.close();
            return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Single delegation point, so both endpoints report through the collector chosen in the
     * constructor.
     */
    private void recordProductMetric(String productMetric) {
        productMetricsCollector.recordProductMetric(productMetric);
    }

    /**
     * Returns null for a missing key, a null payload or an empty string. For example "" gives null
     * and "Q1" gives "Q1". A non-string payload throws ClassCastException.
     */
    private static String getStringValue(Map<String, Value<?>> dataExport, String key) {
        Value<?> value = dataExport.get(key);
        String valueString = value != null ? (String) value.getValue() : null;
        return Strings.isNullOrEmpty(valueString) ? null : valueString;
    }

    /**
     * Casts the payload directly, with no numeric conversion, so a value holding a Long throws
     * ClassCastException instead of narrowing.
     */
    private static Integer getIntegerValue(Map<String, Value<?>> dataExport, String key) {
        Value<?> value = dataExport.get(key);
        return value != null ? (Integer) value.getValue() : null;
    }

    /**
     * Converts through Value.toTypedValue so the downstream export receives the value with its
     * type attached; a missing key gives null.
     */
    private static TypedValue getTypedValue(Map<String, Value<?>> dataExport, String key) {
        Value<?> value = dataExport.get(key);
        return value != null ? value.toTypedValue() : null;
    }

    /**
     * Expects the payload to already be a Record array; any other payload type throws
     * ClassCastException.
     */
    private static Record[] getRecord(Map<String, Value<?>> dataExport, String key) {
        Value<?> value = dataExport.get(key);
        return value != null ? (Record[]) value.getValue() : null;
    }

    /**
     * Keeps null as null instead of unboxing it; for example 250 becomes 250L.
     */
    private static Long toLong(Integer integerValue){
        return integerValue == null ? null : integerValue.longValue();
    }
}
