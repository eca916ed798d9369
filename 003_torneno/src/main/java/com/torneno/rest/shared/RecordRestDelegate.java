/*
 * Builds record view UIs for REST calls and packs them into Atom feeds, taking builders from a
 * per-user RecordUiBuilderFactory cache and reading format choices from the request's Accept
 * media-type parameters. In getRecordViewById the opaque id is computed, then a
 * CompositeAbderaFeed is created and the header and optional body UIs are embedded, and only then
 * is the Abdera feed fetched with the resulting title and attached. In Sites mode it also writes
 * usage audit entries. Header and body failures are logged and embedded in the feed as localized
 * errors, while getRecordViewById itself rethrows failures as TalsatraException. Most lookups
 * first clear the factory cache when its last invalidation is older than CACHE_TTL.
 */
package com.torneno.rest.shared;

import com.torneno.common.clientstate.ClientMode;
import com.torneno.common.clientstate.ClientState;
import com.torneno.common.clientstate.ExtendedUriInfo;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.TalsatraError;
import com.torneno.exceptions.TalsatraErrorBuilder;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.common.RecordsUsageAuditLogger;
import com.torneno.record.domain.ReadOnlyRecordTypeSummary;
import com.torneno.record.domain.RecordId;
import com.torneno.record.domain.RecordIdImpl;
import com.torneno.record.domain.RecordTypeSummary;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.record.ui.RecordUiBuilder;
import com.torneno.record.ui.RecordUiBuilderFactory;
import com.torneno.rest.record.abdera.RecordAbderaService;
import com.torneno.rest.record.data.RecordRestService;
import com.torneno.sail.FormFormats;
import com.torneno.sail.MetricsCollector;
import com.torneno.security.auth.UserAgent;
import com.torneno.sites.SitesUsageAuditLogger;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.exceptions.TalsatraException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.shared.filters.RecordDashboardViewTab;
import com.torneno.tempo.util.FeatureContext;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.TracingContext;
import com.torneno.tracing.TracingHelper;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.urt.RecordResponseTimeMetadata;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.abdera.model.Feed;
import org.apache.log4j.Logger;

public class RecordRestDelegate {
  /**
   * Milliseconds, since shouldInvalidateCache compares it with a System.currentTimeMillis
   * difference: last invalidation at 1000 and now 1250 gives 250 > 200, so the cache is cleared,
   * while now 1200 gives exactly 200 and leaves it.
   */
  public static final long CACHE_TTL = 200;
  /**
   * Title that addRecordHeader returns when the header is not requested or when building it fails.
   */
  public static final String DEFAULT_TITLE = "Record";

  private static final Logger LOG = Logger.getLogger(RecordRestService.class);

  private final OpaqueUrlBuilder opaqueUrlBuilder;
  private final RecordAbderaService recordAbderaService;
  private final RecordUiBuilderFactory recordUiBuilderFactory;
  private final TypeService typeService;
  private final FeatureToggleClient featureToggleClient;

  public RecordRestDelegate(
      final OpaqueUrlBuilder opaqueUrlBuilder,
      final RecordAbderaService recordAbderaService,
      final RecordUiBuilderFactory recordUiBuilderFactory,
      final TypeService typeService,
      final FeatureToggleClient featureToggleClient) {
    this.opaqueUrlBuilder = opaqueUrlBuilder;
    this.recordAbderaService = recordAbderaService;
    this.recordUiBuilderFactory = recordUiBuilderFactory;
    this.typeService = typeService;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Returns the builder for one record view, with the form format taken from the Accept
   * parameters. It throws NullPointerException with the message below if the factory yields null.
   */
  public RecordUiBuilder getUiBuilder(
      final HttpHeaders httpHeaders,
      final String recordTypeUrlStub,
      final String opaqueRecordId,
      final String viewUrlStub,
      final ClientState clientState)
      throws ObjectNotFoundException, InvalidTypeException, InsufficientPrivilegesException {
    // Paired with endMethod in the finally block, so the context is closed even when the factory
    // throws one of the declared exceptions.
    FeatureContext.beginMethod(RecordRestService.class, "getRecordHeaderUI");

    try {
      final FormFormats formFormat = getNormalFormFormats(httpHeaders);

      // Clears the user's cached builders before the lookup whenever the last clear is more than
      // CACHE_TTL ms old, so builders cached before that point are not reused.
      if (shouldInvalidateCache()) {
        recordUiBuilderFactory.invalidateForUser();
      }

      final RecordUiBuilder recordUiBuilder =
          recordUiBuilderFactory.get(
              recordTypeUrlStub, opaqueRecordId, viewUrlStub, formFormat, clientState);

      return Preconditions.checkNotNull(
          recordUiBuilder,
          "RecordRestService: The RecordUiBuilder for the requested dashboard was null.");
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Takes the format as an argument instead of reading headers, so callers choose it, as
   * getRecordViewNormal and getRecordViewSmall do. It passes a null UI config, unlike
   * reevaluateRecordView.
   */
  public TypedValue getRecordView(
      final FormFormats formFormat,
      final String recordTypeUrlStub,
      final String opaqueRecordId,
      final String viewUrlStub,
      final SailXrayLoggingData sailXrayLoggingData,
      final ClientState clientState,
      final MetricsCollector metricsCollector)
      throws InsufficientPrivilegesException,
          ObjectNotFoundException,
          InvalidTypeException,
          ScriptException {
    FeatureContext.beginMethod(RecordRestService.class, "getRecordSummary");
    try {
      if (shouldInvalidateCache()) {
        recordUiBuilderFactory.invalidateForUser();
      }
      final RecordUiBuilder builder =
          Preconditions.checkNotNull(
              recordUiBuilderFactory.get(
                  recordTypeUrlStub, opaqueRecordId, viewUrlStub, formFormat, clientState));
      // The builder is identified to the logging data before getUI, so the evaluation's logging is
      // tied to this builder.
      builder.identifyToSailXrayLogger(sailXrayLoggingData);
      return builder.getUI(null, metricsCollector);
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Re-evaluates a view against a UI value sent by the client, converted to a UiConfig. Unlike
   * getRecordView it neither clears the cache nor opens a FeatureContext.
   */
  public TypedValue reevaluateRecordView(
      final HttpHeaders httpHeaders,
      final SailXrayLoggingData sailXrayLoggingData,
      final String recordTypeUrlStub,
      final String opaqueRecordId,
      final String viewUrlStub,
      final TypedValue ui,
      final ClientState clientState,
      final MetricsCollector metricsCollector,
      final RecordResponseTimeMetadata recordResponseTimeMetadata)
      throws ObjectNotFoundException,
          InvalidTypeException,
          ScriptException,
          InsufficientPrivilegesException {
    final FormFormats formFormat = getNormalFormFormats(httpHeaders);
    // With the feature toggle on, the factory's getForReeval lookup is used; with it off, the same
    // get used by the first render.
    final RecordUiBuilder builder =
        featureToggleClient.isFeatureEnabled("ae.records-insight.record-view-performance-optimizations")
            ? recordUiBuilderFactory.getForReeval(
                recordTypeUrlStub, opaqueRecordId, viewUrlStub, formFormat, clientState)
            : recordUiBuilderFactory.get(
                recordTypeUrlStub, opaqueRecordId, viewUrlStub, formFormat, clientState);

    // Response-time metadata is optional; when given it records the builder's view-name expression
    // and instance id before evaluation.
    if (recordResponseTimeMetadata != null) {
      recordResponseTimeMetadata.setViewNameExpression(builder.getViewNameExpression());
      recordResponseTimeMetadata.setRecordInstanceId(builder.getRecordInstanceId());
    }

    UiConfigLike<?> uiConfig = getUiConfigFromTypedValue(ui);

    builder.identifyToSailXrayLogger(sailXrayLoggingData);
    return builder.getUI(uiConfig, metricsCollector);
  }

  /**
   * Computes the opaque id first. A failure there is wrapped in TalsatraException before any feed is
   * built.
   */
  public CompositeAbderaFeed getRecordViewById(
      final UserAgent userAgent,
      final HttpHeaders httpHeaders,
      final RecordIdImpl<? extends RecordTypeWithDetailViewCfgs> recordId,
      final SailXrayLoggingData sailXrayLoggingData,
      final String viewUrlStub,
      final ClientState clientState,
      final boolean shouldAddBody,
      final MetricsCollector metricsCollector,
      final RecordResponseTimeMetadata recordResponseTimeMetadata)
      throws InvalidTypeException, TalsatraException {
    // Runs outside the other overload's try block, so a failure here is not inside its
    // FeatureContext bracket.
    final String opaqueRecordId = getOpaqueRecordId(recordId);
    return getRecordViewById(
        userAgent,
        httpHeaders,
        recordId,
        opaqueRecordId,
        sailXrayLoggingData,
        viewUrlStub,
        clientState,
        shouldAddBody,
        metricsCollector,
        recordResponseTimeMetadata);
  }

  /**
   * Embeds the header and optional body UIs first, because the title they produce is passed to the
   * Abdera feed lookup. Every exception in the body surfaces as TalsatraException.
   */
  public CompositeAbderaFeed getRecordViewById(
      final UserAgent userAgent,
      final HttpHeaders httpHeaders,
      final RecordIdImpl<? extends RecordTypeWithDetailViewCfgs> recordId,
      final String opaqueRecordId,
      final SailXrayLoggingData sailXrayLoggingData,
      final String viewUrlStub,
      final ClientState clientState,
      final boolean shouldAddBody,
      final MetricsCollector metricsCollector,
      final RecordResponseTimeMetadata recordResponseTimeMetadata)
      throws InvalidTypeException, TalsatraException {
    FeatureContext.beginMethod(RecordRestService.class, "getRecordById");
    try {
      final CompositeAbderaFeed feed = new CompositeAbderaFeed(httpHeaders);
      // Null when inline SAIL is not requested; otherwise DEFAULT_TITLE or the builder's title.
      final String recordTitle =
          getTitleAndEvaluateRecordViewUi(
              feed,
              httpHeaders,
              recordId,
              opaqueRecordId,
              sailXrayLoggingData,
              viewUrlStub,
              clientState,
              shouldAddBody,
              metricsCollector,
              recordResponseTimeMetadata);

      // With no client state, null locale, URI info and features are passed through to getRecord.
      Locale locale = null;
      ExtendedUriInfo uriInfo = null;
      Features features = null;
      if (clientState != null) {
        locale = clientState.getLocale();
        uriInfo = clientState.getUriInfo();
        features = clientState.getFeatures();
      }
      final Feed abderaFeed =
          recordAbderaService.getRecord(features, uriInfo, userAgent, locale, recordId, viewUrlStub, recordTitle);

      feed.setFeed(abderaFeed);

      // Audit entries are written only for Sites clients, using the site, group and page stubs
      // stored in the client state.
      if (clientState != null && ClientMode.SITES.equals(clientState.getClientMode())) {
        String siteUrlStub = clientState.getClientStateField(ClientState.StateField.SITE_URL_STUB);
        String siteGroupUrlStub = clientState.getClientStateField(ClientState.StateField.SITE_GROUP_URL_STUB);
        String sitePageUrlStub = clientState.getClientStateField(ClientState.StateField.SITE_PAGE_URL_STUB);
        // The related-actions tab is told apart by its dashboard name. Any other stub, including
        // null, is logged as a plain record view.
        if (RecordDashboardViewTab.Tabs.RELATED_ACTIONS.getDashboardName().equals(viewUrlStub)) {
          SitesUsageAuditLogger.logUsage(SitesUsageAuditLogger.Action.VIEW_RELATED_ACTIONS_LIST, siteUrlStub, siteGroupUrlStub, sitePageUrlStub);
          RecordsUsageAuditLogger.logViewRelatedActionsUsage(recordId.cast(), clientState);
        } else {
          SitesUsageAuditLogger.logUsage(SitesUsageAuditLogger.Action.VIEW_RECORD_VIEW, siteUrlStub, siteGroupUrlStub, sitePageUrlStub);
          RecordsUsageAuditLogger.logViewDashboardUsage(recordId.cast(), viewUrlStub, clientState);
        }
      }
      return feed;
    } catch (Exception e) {
      // Every failure, including the checked ones, reaches callers as a single TalsatraException.
      throw new TalsatraException(e);
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Returns null without touching the feed unless the Accept parameters request inline SAIL.
   * Otherwise it embeds the header, then the body when shouldAddBody is set. Both helpers catch
   * Throwable and embed errors, so this method does not throw from them.
   */
  public String getTitleAndEvaluateRecordViewUi(
      final CompositeAbderaFeed feed,
      final HttpHeaders httpHeaders,
      final RecordIdImpl<? extends RecordTypeWithDetailViewCfgs> recordId,
      final String opaqueRecordId,
      final SailXrayLoggingData sailXrayLoggingData,
      final String viewUrlStub,
      final ClientState clientState,
      final boolean shouldAddBody,
      final MetricsCollector metricsCollector,
      final RecordResponseTimeMetadata recordResponseTimeMetadata) {
    String recordTitle = null;
    if (isInlineSailSupported(httpHeaders)) {
      recordTitle =
          addRecordHeader(
              feed,
              httpHeaders,
              recordId,
              opaqueRecordId,
              viewUrlStub,
              sailXrayLoggingData,
              clientState,
              metricsCollector,
              recordResponseTimeMetadata);
      if (shouldAddBody) {
        addRecordView(
            feed, httpHeaders, recordId, opaqueRecordId, viewUrlStub, sailXrayLoggingData, clientState, metricsCollector);
      }
    }
    return recordTitle;
  }

  /**
   * "Normal" means the format is read from the request headers, with NORMAL as the default, not
   * forced. The FeatureContext opened here nests around the one getRecordView opens.
   */
  public TypedValue getRecordViewNormal(
      final HttpHeaders httpHeaders,
      final SailXrayLoggingData sailXrayLoggingData,
      final String recordTypeUrlStub,
      final String opaqueRecordId,
      final String viewUrlStub,
      final ClientState clientState,
      final MetricsCollector metricsCollector)
      throws ObjectNotFoundException,
          InvalidTypeException,
          ScriptException,
          InsufficientPrivilegesException {
    FeatureContext.beginMethod(RecordRestService.class, "getRecordSummaryUINormal");
    try {
      final FormFormats formFormat = getNormalFormFormats(httpHeaders);
      return getRecordView(
          formFormat, recordTypeUrlStub, opaqueRecordId, viewUrlStub, sailXrayLoggingData, clientState, metricsCollector);
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Forces FormFormats.SMALL whatever the headers ask for.
   */
  public TypedValue getRecordViewSmall(
      final SailXrayLoggingData sailXrayLoggingData,
      final String recordTypeUrlStub,
      final String opaqueRecordId,
      final String viewUrlStub,
      final ClientState clientState,
      final MetricsCollector metricsCollector)
      throws ObjectNotFoundException,
          InvalidTypeException,
          ScriptException,
          InsufficientPrivilegesException {
    FeatureContext.beginMethod(RecordRestService.class, "getRecordSummaryUISmall");
    try {
      return getRecordView(
          FormFormats.SMALL,
          recordTypeUrlStub,
          opaqueRecordId,
          viewUrlStub,
          sailXrayLoggingData,
          clientState,
          metricsCollector);
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Reads the format from the Accept media-type parameters, with NORMAL given as the default.
   */
  public FormFormats getNormalFormFormats(final HttpHeaders httpHeaders) {
    return FormFormats.from(TypedValueMessageBodyReader.getMimeParams(httpHeaders), FormFormats.NORMAL);
  }

  public boolean isInlineSailSupported(final HttpHeaders httpHeaders) {
    return isSupported(httpHeaders, Constants.MimeParameters.INLINE_SAIL.toString());
  }

  public boolean isRecordHeaderSupported(final HttpHeaders headers) {
    return isSupported(headers, Constants.MimeParameters.RECORD_HEADER.toString());
  }

  /**
   * True as soon as any acceptable media type carries the parameter with the exact value "true".
   * The match is case-sensitive, so "TRUE" gives false, and null media types are skipped. No
   * acceptable types gives false.
   */
  public boolean isSupported(final HttpHeaders headers, final String paramName) {
    for (final MediaType mediaType : headers.getAcceptableMediaTypes()) {
      if (mediaType == null) {
        continue;
      }
      final Map<String, String> params = mediaType.getParameters();
      if (params != null && "true".equals(params.get(paramName))) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only when some acceptable media type sets the SAIL_COLUMNS parameter to exactly "1". A
   * value such as "2", or no such parameter, keeps the normal layout.
   */
  public boolean isSmallUi(final HttpHeaders httpHeaders) {
    for (final MediaType mediaType : httpHeaders.getAcceptableMediaTypes()) {
      final Map<String, String> params = mediaType.getParameters();
      if (params != null && "1".equals(params.get(Constants.MimeParameters.SAIL_COLUMNS.toString()))) {
        return true;
      }
    }
    return false;
  }

  public boolean shouldInvalidateCache() {
    // Strict comparison: an elapsed time equal to CACHE_TTL does not trigger invalidation.
    return System.currentTimeMillis() - recordUiBuilderFactory.getLastInvalidateTime() > CACHE_TTL;
  }

  /**
   * Embeds the header UI under "x-embedded-header" when the Accept parameters request a record
   * header, and returns the builder's title. Any Throwable is logged, embedded as an error
   * localized to the client's locale when there is one, and DEFAULT_TITLE is returned.
   */
  public String addRecordHeader(
      final CompositeAbderaFeed feed,
      final HttpHeaders httpHeaders,
      final RecordIdImpl<?> recordId,
      final String opaqueRecordId,
      final String viewUrlStub,
      final SailXrayLoggingData sailXrayLoggingData,
      final ClientState clientState,
      final MetricsCollector metricsCollector,
      final RecordResponseTimeMetadata recordResponseTimeMetadata) {
    String recordTitle = DEFAULT_TITLE;
    // Declared outside the try so the log message can include it. It is still null if the failure
    // happens before the type is read.
    ReadOnlyRecordTypeSummary recordType = null;
    try {
      if (isRecordHeaderSupported(httpHeaders)) {
        recordType = recordId.getRecordType();
        final String recordTypeUrlStub = recordType.getUrlStub();
        // Goes through getUiBuilder, so the format is re-read from headers and the cache may be
        // cleared here as well.
        final RecordUiBuilder builder = getUiBuilder(httpHeaders, recordTypeUrlStub, opaqueRecordId, viewUrlStub, clientState);

        if (recordResponseTimeMetadata != null) {
          recordResponseTimeMetadata.setViewNameExpression(builder.getViewNameExpression());
          recordResponseTimeMetadata.setRecordInstanceId(builder.getRecordInstanceId());
        }

        builder.identifyToSailXrayLogger(sailXrayLoggingData);
        final TypedValue tv = builder.getHeaderUI(null, metricsCollector);
        feed.embedUi("x-embedded-header", tv, typeService);
        // Runs after the header is embedded. If getTitle throws, the feed holds both the header
        // and an error, and the title stays DEFAULT_TITLE.
        recordTitle = builder.getTitle(typeService);
      }
    } catch (final Throwable e) {
      LOG.error("Unable to retrieve record header for record w/ type " + recordType + " and id " + recordId.getRecordIdString(), e);
      final TalsatraError error = TalsatraErrorBuilder.fromThrowable(clientState == null ? null : clientState.getLocale(), e);
      feed.embedError(error);
    }
    return recordTitle;
  }

  /**
   * Convenience overload that passes a null MetricsCollector.
   */
  public void addRecordView(
      final CompositeAbderaFeed feed,
      final HttpHeaders httpHeaders,
      final RecordId<? extends RecordTypeWithDetailViewCfgs> recordId,
      final String opaqueRecordId,
      final String viewUrlStub,
      final SailXrayLoggingData sailXrayLoggingData,
      final ClientState clientState) {
    addRecordView(feed, httpHeaders, recordId, opaqueRecordId, viewUrlStub, sailXrayLoggingData, clientState, null);
  }

  /**
   * Embeds the body view under "x-embedded-summary", choosing the small or normal format from the
   * Accept parameters. Failures are logged and embedded as an error carrying the record-dashboard
   * error code instead of being thrown.
   */
  public void addRecordView(
      final CompositeAbderaFeed feed,
      final HttpHeaders httpHeaders,
      final RecordId<? extends RecordTypeWithDetailViewCfgs> recordId,
      final String opaqueRecordId,
      final String viewUrlStub,
      final SailXrayLoggingData sailXrayLoggingData,
      final ClientState clientState,
      final MetricsCollector metricsCollector) {
    // A null client state is not filtered by the check below, so the news view is still fetched
    // when no state is given.
    final List<ClientMode> environmentsSupportingSailRecordNews = ImmutableList.of(ClientMode.SITES, ClientMode.EMBEDDED);
    // Do not fetch the news view for environments that do not support it
    if ("news".equals(viewUrlStub)
        && clientState != null
        && !environmentsSupportingSailRecordNews.contains(clientState.getClientMode())) {
      // Returns with nothing embedded, so the feed carries neither a summary nor an error for the
      // news view in other modes.
      return;
    }
    RecordTypeSummary recordType = null;
    try {
      recordType = recordId.getRecordType();
      final String recordTypeUrlStub = recordType.getUrlStub();
      final TypedValue tv;
      // A SAIL_COLUMNS value of "1" selects the fixed small format; otherwise the format comes
      // from the headers.
      if (isSmallUi(httpHeaders)) {
        tv =
            getRecordViewSmall(
                sailXrayLoggingData, recordTypeUrlStub, opaqueRecordId, viewUrlStub, clientState, metricsCollector);
      } else {
        tv =
            getRecordViewNormal(
                httpHeaders,
                sailXrayLoggingData,
                recordTypeUrlStub,
                opaqueRecordId,
                viewUrlStub,
                clientState,
                metricsCollector);
      }
      feed.embedUi("x-embedded-summary", tv, typeService);
    } catch (final Throwable e) {
      // recordType is null here if getRecordType itself failed.
      LOG.error("Unable to retrieve record summary for record w/ type " + recordType + " and id " + recordId.getRecordIdString(), e);
      final TalsatraError error =
          TalsatraErrorBuilder.fromThrowable(clientState == null ? null : clientState.getLocale(), e, ErrorCode.COULD_NOT_RETRIVE_RECORD_DASHBOARD);
      feed.embedError(error);
    }
  }

  /**
   * Kept as an instance method so tests can reach or replace the conversion used by
   * reevaluateRecordView.
   */
  @VisibleForTesting
  public UiConfigLike<?> getUiConfigFromTypedValue(TypedValue ui) {
    return new UiConfig(ui, typeService);
  }

  /**
   * Builds the opaque identifier from the record's type and id string. Any exception, checked or
   * not, becomes a TalsatraException.
   */
  public String getOpaqueRecordId(RecordIdImpl<? extends RecordTypeWithDetailViewCfgs> recordId) throws TalsatraException {
    // Try-with-resources closes the span on both the success path and the failure path. Any
    // exception is rethrown as TalsatraException.
    try (CloseableSpan span =
        TracingHelper.createDebugCloseableSpanIfParent(
            "RecordRestDelegate#getOpaqueRecordId", TracingContext.RECORDS.getConfigName())) {
      return opaqueUrlBuilder.makeRecordUrlOpaque(recordId.getRecordType(), recordId.getRecordIdString());
    } catch (Exception e) {
      throw new TalsatraException(e);
    }
  }
}
