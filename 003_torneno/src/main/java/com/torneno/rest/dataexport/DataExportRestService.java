/*
 * Exposes three POST endpoints that each take one encrypted form parameter, decrypt it into
 * bindings, read named values from those bindings, and return a chunked XLSX download whose body
 * is a DataExportStreamingOutput. The record-list and grid endpoints share
 * streamDataExport_internal, which reads the common and grid-only keys and then calls
 * streamDataExport_inner; that method builds the output with the shared QueryRecord. The
 * translation endpoint takes its own path: it builds an ordered column list from the requested
 * locales and properties and uses a fixed batch size. Any exception in an endpoint is logged and
 * answered with a bodyless 500, and the translation endpoint also records success or failure
 * metrics.
 */
package com.torneno.rest.dataexport;

import com.torneno.common.clientstate.ClientState;
import com.torneno.common.i18n.LocaleDisplayUtils;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.core.data.Record;
import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.dataexport.DataExportCore;
import com.torneno.dataexport.DataExportServices;
import com.torneno.dataexport.DataExportStreamingOutput;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.data.RecordTypeFieldEvaluatorFactory;
import com.torneno.record.data.query.QueryRecord;
import com.torneno.record.data.query.QueryRecordTypeSelectionFactory;
import com.torneno.record.data.query.RecordQueryProjectionTranslatorProvider;
import com.torneno.record.data.query.util.RecordQueryUtilFactory;
import com.torneno.record.data.sourcedataaccessors.RecordDataAccessorFactoryProvider;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.query.service.DefaultFilterService;
import com.torneno.record.reference.supplier.RecordFieldDataSupplier;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordDataReadService;
import com.torneno.record.service.SyncedUserRecordService;
import com.torneno.record.userFilters.FacetPostProcessorImpl;
import com.torneno.record.userFilters.xbr.IsModernXbrPredicateImpl;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.sail.BindingsEncryptionHelper;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tracing.SafeTracer;
import com.torneno.translation.persistence.TranslationLocale;
import com.torneno.translation.persistence.TranslationLocaleService;
import com.torneno.translation.persistence.TranslationStringProperty;
import com.torneno.util.BundleUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

/**
 * Served at the root path; the three fields are set once in the constructor and shared by every
 * request this instance handles.
 */
@Path("/")
public class DataExportRestService {
  private static final Logger LOG = Logger.getLogger(DataExportRestService.class);
  /**
   * Used as the batch size for every translation-set export; that path never reads a batch size
   * from the bindings.
   */
  private static final int TRANSLATION_SET_MAX_BATCH_SIZE = 5000;

  private DataExportServices dataExportServices;

  private QueryRecord queryRecord;

  private SafeTracer tracer;

  /**
   * Builds the QueryRecord from the injected collaborators, creating fresh evaluator and util
   * factories and two separate IsModernXbrPredicateImpl instances, and passes a predicate that
   * returns false for every argument. It then delegates to the three-argument constructor.
   */
  public DataExportRestService(
      DataExportServices dataExportServices,
      RecordDataReadService recordDataReadService,
      RecordDataAccessorFactoryProvider recordDataAccessorFactoryProvider,
      RecordTypeFactory recordTypeFactory,
      RelationshipServiceFactory relationshipServiceFactory,
      DefaultFilterService defaultFilterService,
      RecordFieldDataSupplier recordFieldDataSupplier,
      RecordTypeResolverProvider recordTypeResolverProvider,
      FeatureToggleClient featureToggleClient,
      QueryRecordTypeSelectionFactory queryRecordTypeSelectionFactory,
      RecordQueryProjectionTranslatorProvider recordQueryProjectionTranslatorProvider,
      SafeTracer tracer,
      SyncedUserRecordService syncedUserRecordService
  ) {
    this(dataExportServices,
        new QueryRecord(dataExportServices.getRecordQueryCreator(),
            recordDataReadService,
            recordTypeFactory,
            new RecordTypeFieldEvaluatorFactory(dataExportServices.getServiceContextProvider(),
                dataExportServices.getTypeService(), new FacetPostProcessorImpl(), new IsModernXbrPredicateImpl(),
                recordFieldDataSupplier, dataExportServices.getGenerateUserFilterExpression(), featureToggleClient, relationshipServiceFactory),
            defaultFilterService,
            new RecordQueryUtilFactory(dataExportServices.getServiceContextProvider(),
                relationshipServiceFactory, recordTypeResolverProvider, new IsModernXbrPredicateImpl(), recordTypeFactory),
            recordTypeResolverProvider,
            queryRecordTypeSelectionFactory,
            recordQueryProjectionTranslatorProvider,
            readOnlyReplicatedRecordType -> false,
            syncedUserRecordService),
        tracer);
  }

  /**
   * Package-private so a caller in this package can supply an already built QueryRecord instead of
   * the one assembled above.
   */
  DataExportRestService(DataExportServices dataExportServices, QueryRecord queryRecord, SafeTracer tracer) {
    this.dataExportServices = dataExportServices;
    this.queryRecord = queryRecord;
    this.tracer = tracer;
  }

  /**
   * Uses the RECORD_LIST environment. Failures from decryption, a missing binding or a wrong cast
   * all land in the catch block and become a 500 with no body.
   */
  @POST
  @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
  @Path("/download")
  public Response streamRecordListDataExport(@Context ClientState clientState, @FormParam("exportBindings") String exportBindings) {
    try {
      TalsatraBindings bindings = getTalsatraBindingsFromEncryptedBindings(exportBindings);
      return streamDataExport_internal(bindings, clientState, DataExportCore.DataExportEnvironment.RECORD_LIST);
    } catch (Exception e) {
      LOG.error(e);
      return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  /**
   * Starts with RECORD_POWERED_GRID; streamDataExport_internal may replace it with RPG_RECORD_LIST
   * or RECORD_POWERED_GRID depending on the isRecordList binding, when
   * DataExportCore.isGridFieldExport accepts it.
   */
  @POST
  @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
  @Path("/download-grid")
  public Response streamGridFieldDataExport(@Context ClientState clientState, @FormParam("exportBindings") String exportBindings) {
    try {
      TalsatraBindings bindings = getTalsatraBindingsFromEncryptedBindings(exportBindings);
      return streamDataExport_internal(bindings, clientState, DataExportCore.DataExportEnvironment.RECORD_POWERED_GRID);
    } catch (Exception e) {
      LOG.error(e);
      return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  @POST
  @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
  @Path("/download-grid-translation")
  public Response streamGridFieldTranslationSetDataExport(@Context ClientState clientState, @FormParam("exportBindings") String exportBindings) {
    try {
      TalsatraBindings bindings = getTalsatraBindingsFromEncryptedBindings(exportBindings);
      Response response = streamDataExport_internal_translation(bindings, clientState,
          DataExportCore.DataExportEnvironment.TRANSLATION_SET);

      // The success metric is recorded only for a 200 response. A non-200 response that throws
      // nothing records neither success nor failure.
      if (response.getStatus() == Response.Status.OK.getStatusCode()) {
        ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ExportStrings.Success");
      }
      return response;
    } catch (Exception e) {
      // Records the failure metric for any exception, including a bad locale id in
      // getTranslationColumnsList.
      ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ExportStrings.Fail");
      LOG.error(e);
      return Response.serverError().status(Response.Status.INTERNAL_SERVER_ERROR).build();
    }
  }

  private Response streamDataExport_internal(TalsatraBindings bindings,
                                             ClientState clientState,
                                             DataExportCore.DataExportEnvironment dataExportEnvironment) {
    // String bindings pass through getStringValueFromBindings, so an empty string arrives
    // downstream as null.
    String documentName = getStringValueFromBindings(bindings, "documentName");
    String source = getStringValueFromBindings(bindings, "source");
    TypedValue filters = getTypedValueFromBindings(bindings, "filters");
    TypedValue appliedUserFilters = getTypedValueFromBindings(bindings, "appliedUserFilters");
    TypedValue facetOptionGroups = getTypedValueFromBindings(bindings, "facetOptionGroups");
    String searchQuery = getStringValueFromBindings(bindings, "searchQuery");
    String siteUrlStub = getStringValueFromBindings(bindings, "siteUrlStub");
    String groupUrlStub = getStringValueFromBindings(bindings, "groupUrlStub");
    String pageUrlStub = getStringValueFromBindings(bindings, "pageUrlStub");
    TypedValue sortInfo = getTypedValueFromBindings(bindings, "sortInfo");
    // getTypedValueFromBindings returns null for an absent key, so calling getValue here needs
    // totalCount to be present. Otherwise a NullPointerException reaches the endpoint's catch and
    // gives a 500.
    Long totalCount = (Long) getTypedValueFromBindings(bindings, "totalCount").getValue();
    final TypedValue fieldQueryInfosTypedValue = getTypedValueFromBindings(bindings, "fieldQueryInfos");
    // fieldQueryInfos is optional: an absent key becomes an empty array and so an empty list.
    final String[] fieldQueryInfos = fieldQueryInfosTypedValue == null ? new String[]{}
        : (String[]) fieldQueryInfosTypedValue.getValue();
    final List<String> fieldQueryInfosAsList = Arrays.asList(fieldQueryInfos);
    final TypedValue isInsideSystemRuleTypedValue = getTypedValueFromBindings(bindings, "isInsideSystemRule");
    // Flags arrive as Long values: 1 gives true, any other number gives false, and an absent key
    // gives false. For example, 1L gives true and 0L gives false.
    final Boolean isInsideSystemRule = isInsideSystemRuleTypedValue == null ? false
        : ((Long) isInsideSystemRuleTypedValue.getValue()).longValue() == 1L;

    // These four stay null for record-list exports and are filled only by the grid branch below.
    String columnsExpression = null;
    Integer batchSize = null;
    TypedValue additionalBindings = null;
    Record[] relatedRecordData = null;

    if (DataExportCore.isGridFieldExport(dataExportEnvironment)) {
      Boolean isRecordList = ((Long) getTypedValueFromBindings(bindings, "isRecordList").getValue()).longValue() == 1L;
      // isRecordList equal to 1 selects RPG_RECORD_LIST; any other value keeps
      // RECORD_POWERED_GRID.
      dataExportEnvironment = isRecordList.booleanValue() ? DataExportCore.DataExportEnvironment.RPG_RECORD_LIST
          : DataExportCore.DataExportEnvironment.RECORD_POWERED_GRID;
      // Read as a raw Value, without the typed-value conversion, and unwrapped straight to a
      // Record array.
      relatedRecordData = (Record[]) ((Value) bindings.get("relatedRecordData")).getValue();
      columnsExpression = getStringValueFromBindings(bindings, "columnsExpression");
      Long batchSizeBinding = (Long) getTypedValueFromBindings(bindings, "batchSize").getValue();
      // A null value defaults to 1000 rows per batch. A binding of 250, for example, is used as
      // 250.
      batchSize = batchSizeBinding == null ? 1000 : batchSizeBinding.intValue();
      additionalBindings = getTypedValueFromBindings(bindings, "additionalBindings");
    }
    return streamDataExport_inner(documentName, source, filters, appliedUserFilters, facetOptionGroups, searchQuery, siteUrlStub, groupUrlStub, pageUrlStub,
        sortInfo, totalCount, columnsExpression, batchSize, additionalBindings, clientState, dataExportEnvironment, relatedRecordData, fieldQueryInfosAsList, isInsideSystemRule);
  }

  /**
   * Reads the translation-specific keys and builds the column list. It then streams with
   * TRANSLATION_SET_MAX_BATCH_SIZE and without the shared QueryRecord.
   */
  private Response streamDataExport_internal_translation(TalsatraBindings bindings,
      ClientState clientState,
      DataExportCore.DataExportEnvironment translationSetEnvironment) {
    String documentName = getStringValueFromBindings(bindings, "documentName");
    String source = getStringValueFromBindings(bindings, "source");
    TypedValue filters = getTypedValueFromBindings(bindings, "filters");
    TypedValue appliedUserFilters = getTypedValueFromBindings(bindings, "appliedUserFilters");
    TypedValue facetOptionGroups = getTypedValueFromBindings(bindings, "facetOptionGroups");
    String searchQuery = getStringValueFromBindings(bindings, "searchQuery");
    TypedValue sortInfo = getTypedValueFromBindings(bindings, "sortInfo");
    Long totalCount = (Long) getTypedValueFromBindings(bindings, "totalCount").getValue();
    // The binding key is "selectedStringsIds", with an s after String, and it must be present
    // because getValue is called on the result.
    Long[] selectedStringIds = (Long[]) getTypedValueFromBindings(bindings, "selectedStringsIds").getValue();
    String translationSetName = getStringValueFromBindings(bindings, "translationSetName");
    // The typed value is wrapped with Value.valueOf and then unwrapped, so the column names come
    // back as a String array.
    String[] setColumns = (String[]) Value.valueOf(getTypedValueFromBindings(bindings, "setColumns")).getValue();
    // This metric is recorded when translator notes are not requested, before any data has been
    // streamed.
    if (!Arrays.asList(setColumns).contains(TranslationStringProperty.TRANSLATOR_NOTES.getPropertyName())) {
      ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ExportStrings.Success.WithoutNotesForTranslator");
    }
    String[] localeColumns = (String[]) Value.valueOf(getTypedValueFromBindings(bindings, "localeColumns")).getValue();
    String defaultLocale = getStringValueFromBindings(bindings, "defaultLocale");
    // defaultLocale is compared as a string against the locale ids in localeColumns. The same
    // strings are later parsed as Long ids.
    if (!Arrays.asList(localeColumns).contains(defaultLocale)) {
      ProductMetricsAggregatedDataCollector.recordData("TranslationSet.ExportStrings.Success.WithoutPrimaryLocale");
    }
    List<String> columnsList = getTranslationColumnsList(setColumns, localeColumns, defaultLocale);
    Timestamp fromDate = (Timestamp) getTypedValueFromBindings(bindings, "fromDate").getValue();
    Timestamp toDate = (Timestamp) getTypedValueFromBindings(bindings, "toDate").getValue();
    // Same Long flag convention as above: only 1 means true.
    Boolean needsTranslationsOnly = (((Long) getTypedValueFromBindings(bindings, "needsTranslationsOnly").getValue()).longValue() == 1L);

    // The translation set name is passed as the output's first argument, while documentName is
    // used only for the download file name.
    DataExportStreamingOutput output =
        new DataExportStreamingOutput(
            translationSetName,
            columnsList,
            source,
            filters,
            dataExportServices,
            appliedUserFilters,
            facetOptionGroups,
            searchQuery,
            sortInfo,
            totalCount,
            TRANSLATION_SET_MAX_BATCH_SIZE,
            clientState,
            translationSetEnvironment,
            tracer,
            localeColumns,
            setColumns,
            selectedStringIds,
            fromDate,
            toDate,
            needsTranslationsOnly);

    // The user agent and documentName plus ".xlsx" go to the shared helper that builds the
    // download response. The TE header is set to chunked for the streamed body.
    return ContentStreamHelper.helper().createResponseBuilder(
        output,
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        clientState.getUserAgent().asString(),
        documentName + ".xlsx")
        .header("TE", "chunked")
        .build();
  }

  /**
   * Package-private entry that takes already extracted values, so a caller in this package can
   * invoke it without decrypting bindings.
   */
  Response streamDataExport_inner(
      String documentName,
      String source,
      TypedValue filters,
      TypedValue appliedUserFilters,
      TypedValue facetOptionGroups,
      String searchQuery,
      String siteUrlStub,
      String groupUrlStub,
      String pageUrlStub,
      TypedValue sortInfo,
      Long totalCount,
      String columnsExpression,
      Integer batchSize,
      TypedValue additionalBindings,
      ClientState clientState,
      DataExportCore.DataExportEnvironment dataExportEnvironment,
      Record[] relatedRecordData,
      List<String> fieldQueryInfos,
      boolean isInsideSystemRule
  ) {

    // LinkedHashMap keeps the site, group and page order. Values may be null because empty stubs
    // were turned into null earlier.
    Map<String, String> siteMetadata = new LinkedHashMap<>();
    siteMetadata.put(ClientState.StateField.SITE_URL_STUB.name(), siteUrlStub);
    siteMetadata.put(ClientState.StateField.SITE_GROUP_URL_STUB.name(), groupUrlStub);
    siteMetadata.put(ClientState.StateField.SITE_PAGE_URL_STUB.name(), pageUrlStub);

    DataExportStreamingOutput output =
        new DataExportStreamingOutput(
            source,
            filters,
            dataExportServices,
            appliedUserFilters,
            facetOptionGroups,
            searchQuery,
            siteMetadata,
            sortInfo,
            totalCount,
            columnsExpression,
            batchSize,
            additionalBindings,
            clientState,
            queryRecord,
            dataExportEnvironment,
            relatedRecordData,
            tracer,
            fieldQueryInfos,
            isInsideSystemRule);

    return ContentStreamHelper.helper().createResponseBuilder(
        output,
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        clientState.getUserAgent().asString(),
        documentName + ".xlsx")
        .header("TE", "chunked")
        .build();
  }

  /**
   * Needs the key to be present, because the cast result is dereferenced. An empty string is
   * turned into null, so "" gives null while "Report" stays "Report".
   */
  private static String getStringValueFromBindings(TalsatraBindings bindings, String key) {
    String value = (String) ((Value) bindings.get(key)).getValue();
    return Strings.isNullOrEmpty(value) ? null : value;
  }

  /**
   * Unlike the string helper, this one tolerates an absent key and returns null, leaving each
   * caller to decide whether null is allowed.
   */
  private static TypedValue getTypedValueFromBindings(TalsatraBindings bindings, String key) {
    Value value = (Value) bindings.get(key);

    return value == null ? null : value.getRuntimeValue().toTypedValue();
  }

  private TalsatraBindings getTalsatraBindingsFromEncryptedBindings(String encryptedBindings) {
    // The fixed salt name ties decryption to the salt used when these export bindings were
    // encrypted.
    return BindingsEncryptionHelper.fromEncryptedSerializedState(encryptedBindings, "DataExportEncryptionSalt");
  }

  /**
   * The column order is: the UUID property first, then one column per locale, then the requested
   * set columns without UUID. For example, localeColumns ["7"], default "7" and setColumns
   * ["notes"] give [UUID name, "<primary label>locale-7", "notes"]. When both arrays are empty, no
   * UUID column is added and the list stays empty.
   */
  private List<String> getTranslationColumnsList(String[] setColumns, String[] localeColumns, String defaultLocale) {
    List<String> columnsList = new ArrayList<>();
    if (setColumns.length != 0 || localeColumns.length != 0) {
      columnsList.add(TranslationStringProperty.UUID.getPropertyName()); //UUID always needs to be in the exported excel
    }
    Locale userLocale = dataExportServices.getServiceContextProvider().get().getLocale();
    TranslationLocaleService translationLocaleService = dataExportServices.getTranslationLocaleService();
    // Each locale id must parse as a Long. A non-numeric id throws NumberFormatException, which
    // ends as the translation endpoint's failure metric and a 500.
    List<Long> localeIds = Arrays.asList(localeColumns).stream().map(l -> Long.valueOf(l)).collect(Collectors.toList());
    Long defaultLocaleId = Long.valueOf(defaultLocale);
    localeIds
        .stream()
        .forEach(
            locale -> {
              TranslationLocale translationLocale = translationLocaleService.get(locale);
              String localeLangTag = getLocaleDisplayLanguage(translationLocale, userLocale,
                  translationLocale.getId().equals(defaultLocaleId));
              // The label is the display text, then the literal "locale-" and the numeric id. So
              // the id can be recovered from the column name's suffix.
              columnsList.add(localeLangTag + "locale" + "-" + translationLocale.getId());
            });
    columnsList.addAll(
        Arrays.stream(setColumns)
            .filter(column -> !column.equals(TranslationStringProperty.UUID.getPropertyName()))
            .collect(Collectors.toList()));
    // List.remove(Object) removes only the first "lastModified" entry, which can come only from
    // setColumns.
    columnsList.remove("lastModified"); //last modified is not exported
    return columnsList;
  }

  /**
   * Builds the language name in the user's locale and appends the standardized country in
   * parentheses when the locale has a country. A locale with no country, for example, yields just
   * the language name. For the default locale, that text is placed into a localized bundle
   * template.
   */
  private String getLocaleDisplayLanguage(TranslationLocale translationLocale, Locale userLocale, boolean isDefaultLocale) {
    Locale locale = translationLocale.getJavaLocale();
    String primaryValue = null;
    StringBuilder builder = new StringBuilder(locale.getDisplayLanguage(userLocale));
    if (!com.google.common.base.Strings.isNullOrEmpty(locale.getCountry())) {
      builder.append(" (").append(LocaleDisplayUtils.standardizeCountry(locale.getCountry(), userLocale)).append(")");
    }
    if (isDefaultLocale) {
      primaryValue = BundleUtils.getBundle("text.java.com.torneno.core.translation.resources", userLocale)
          .getString("translation.designer.modal.columns.primary");
      // A plain string replace of the literal "{0}", not MessageFormat, so quotes or other braces
      // in the template are left unchanged.
      primaryValue = primaryValue.replace("{0}", builder.toString());
    }
    return isDefaultLocale ? primaryValue : builder.toString();
  }

}
