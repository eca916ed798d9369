/*
 * Serves the REST endpoints behind sites: the navigation header, page interfaces, reports and
 * report links, process start forms, record type lists, record views and the record view left
 * navigation, plus a listing of all sites. Most endpoints resolve the site by its URL stub, walk
 * the group/page path to a SitePage, and wrap the incoming ClientState in a SitesClientState that
 * carries the site, group and page stubs and often the page width. They then build a reevaluation
 * URI so that later POSTs come back to the matching endpoint, and hand off to a UI, report, start
 * form or record delegate. Many routes come as pairs: a GET that builds the first UI and a POST
 * that reevaluates it with the posted UI config. Routes without a page path forward to their
 * page-path variant with an empty path.
 */
package com.torneno.rest.sites;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateFactory;
import com.talsatra.uri.UriTemplateFactoryImpl;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.common.clientstate.ClientState;
import com.torneno.common.clientstate.ExtendedUriInfo;
import com.torneno.common.clientstate.SitesClientState;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.xml.JaxbConversionException;
import com.torneno.core.expr.TalsatraScriptContext;
import com.torneno.core.expr.TalsatraScriptContextBuilder;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.ConvertToTalsatraExpression;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.RecordInstanceListIdentifierConstants;
import com.torneno.core.expr.portable.cdt.SiteConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.monitoring.prometheus.ReportPrometheusMetrics;
import com.torneno.navigation.PageUtils;
import com.torneno.navigation.PageWidth;
import com.torneno.navigation.url.UrlPath;
import com.torneno.navigation.url.UrlPathUtils;
import com.torneno.process.ProcessUtils;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.react.urlrewrite.ReactSitesDataUrls;
import com.torneno.record.deprecated.RecordService;
import com.torneno.record.domain.ReadOnlyRecordTypeSummary;
import com.torneno.record.domain.RecordIdWithDetailViewCfgs;
import com.torneno.record.domain.RecordTypeSummary;
import com.torneno.record.domain.RecordTypeType;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.persistence.RecordTypeView;
import com.torneno.record.service.RecordTypeService;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.record.ui.RecordUiBuilderFactory;
import com.torneno.rest.shared.CompositeAbderaFeed;
import com.torneno.rest.shared.RecordRestDelegate;
import com.torneno.rest.shared.TypedValueMessageBodyReader;
import com.torneno.rest.shared.UiContainerRestDelegate;
import com.torneno.rest.shared.form.StartFormRestDelegate;
import com.torneno.rest.shared.model.ConditionalTypedValueResponse;
import com.torneno.rest.urt.UserResponseTimeMetricsGathererWrapper;
import com.torneno.rules.interfaces.Interface;
import com.torneno.sail.FormFormats;
import com.torneno.sail.MetricsCollector;
import com.torneno.sail.TvUiService;
import com.torneno.sail.UiSource;
import com.torneno.sail.contracts.SailClientState;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.sail.contracts.SailPreviousUiConfig;
import com.torneno.sail.server.SailPreviousUiConfigAdapter;
import com.torneno.sailapp.LegacySailApplicationFacade;
import com.torneno.sailapp.SailApplicationMappingService;
import com.torneno.sailapp.SailApplicationUiService;
import com.torneno.security.auth.UserAgent;
import com.torneno.services.ServiceContext;
import com.torneno.sites.Site;
import com.torneno.sites.SitePage;
import com.torneno.sites.SitesPrometheusMetricsCollector;
import com.torneno.sites.SitesUsageAuditLogger;
import com.torneno.sites.StandaloneInterfaceUiSource;
import com.torneno.sites.backend.SiteDao;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.sites.backend.SiteReadServiceUtils;
import com.torneno.sites.backend.SiteXrayConfig;
import com.torneno.sites.inputexpressionbuilder.UrlContextEvalProductMetrics;
import com.torneno.sites.navigation.SiteLegacyDataUrlUsageMetricsCollector;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.TalsatraException;
import com.torneno.suiteapi.common.exceptions.TalsatraPrivilegeNotFoundException;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidProcessModelException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.rules.RuleDataType;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.suiteapi.type.exceptions.InvalidTypeException;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.util.FeatureContext;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.TracingContext;
import com.torneno.tracing.TracingHelper;
import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.NavigationNode;
import com.torneno.type.cdt.UiConfig;
import com.torneno.type.cdt.UiConfigLike;
import com.torneno.type.refs.RecordReferenceRef;
import com.torneno.uicontainer.UiContainer;
import com.torneno.uicontainer.service.ReportData;
import com.torneno.uicontainer.service.UiContainerService;
import com.torneno.uicontainer.service.UiContainerUiBuilder;
import com.torneno.uritemplates.UriTemplateMappings;
import com.torneno.url.fn.UrlContextEncryptorAndEncoder;
import com.torneno.urt.RecordResponseTimeMetadata;
import com.torneno.urt.UserResponseTimeGathererProvider;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Mounted at the root path, so every route below is relative to wherever this resource is
 * registered.
 */
@Path("/")
public class SiteRestService {

  /**
   * Name of the optional query parameter read by the record type list GET endpoints; its value is
   * URL-decoded in getRecordTypeApplicationFields before it picks the list's view.
   */
  private static final String SEARCH_TERM_URL_PARAM = "searchTerm";
  /**
   * Foreign attribute key that getAll sets on every navigation node, with the string "true" or
   * "false" as its value.
   */
  private static final QName OFFLINE_ATTRIBUTE_KEY = new QName("offline");
  /**
   * Product metric key recorded by validateRecordViewRequest just before it rejects a request for
   * a news view the record type hides.
   */
  public static final String HIDDEN_NEWS_VIEW_DIRECT_ACCESS_METRIC_KEY = "record.views.accessHiddenView.news";
  /**
   * Product metric key recorded by validateRecordViewRequest just before it rejects a direct
   * request for a related actions view the record type hides.
   */
  private static final String HIDDEN_RELATED_ACTIONS_VIEW_DIRECT_ACCESS_METRIC_KEY = "record.views.accessHiddenView.relatedActions";

  /**
   * View URL stub that getRecordView and validateRecordViewRequest compare by exact equality to
   * detect the news view.
   */
  static final String NEWS = "news";
  /**
   * View URL stub compared by exact equality to detect the related actions view, which needs the
   * record type loaded with its related actions.
   */
  static final String RELATED_ACTIONS = "actions";
  /**
   * Variable name for the site stub when NAVIGATION_PAGE_APP_UI_TEMPLATE is expanded in
   * getPageReevaluationUri.
   */
  static final String BASE_URL_STUB = "baseUrlStub";
  /**
   * Variable name for the concatenated group/page path when NAVIGATION_PAGE_APP_UI_TEMPLATE is
   * expanded; it must match the variable name inside that template, or the path is not filled in.
   */
  static final String PAGE_URL_PATH = "%40attributes.%40anyAttribute.pageUrlPath";

  /**
   * Used only for the warning logged when getSitePageWidth falls back to the standard width.
   */
  private static final Logger LOG = Logger.getLogger(SiteRestService.class);

  /**
   * Both providers are fetched once, when the class loads; the locust provider feeds
   * getLocustTemplates only, and the main provider backs the static templates below and the start
   * form URI.
   */
  private static final UriTemplateProvider uriTemplateProvider = UriTemplateMappings.get().getUriTemplateProvider();
  private static final UriTemplateProvider locustUriTemplatesProvider = UriTemplateMappings.get()
      .getLocustUriTemplateProvider();

  /**
   * Looks a template up in the main provider by the key of the given enum constant; it runs during
   * static initialization, so the provider above must be assigned first, which its earlier
   * declaration ensures.
   */
  private static UriTemplate getUriTemplate(Constants.UriTemplateKeys uriTemplateKeys) {
    return uriTemplateProvider.getUriTemplate(uriTemplateKeys.getKey());
  }

  /**
   * Each template constant is resolved once at class load and shared by all requests; the expand
   * helpers at the end of the class fill in their variables per call.
   */
  private static final UriTemplate SITE_PAGE_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.SITE_INTERFACE_UI);
  private static final UriTemplate NAVIGATION_PAGE_APP_UI_TEMPLATE = getUriTemplate(
      Constants.UriTemplateKeys.NAVIGATION_PAGE_APP_UI);
  protected static final UriTemplate SITE_NAV_UI_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.SITE_NAV_UI);
  protected static final UriTemplate SITE_PAGE_NAV_UI_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.SITE_PAGE_NAV_UI);
  protected static final UriTemplate RECORD_TYPE_SITE_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.RECORD_TYPE_SITE);
  private static final UriTemplate RECORD_VIEW_SITE_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.RECORD_VIEW_BY_ID_SITES_NOPAGE);
  private static final UriTemplate RECORD_VIEW_SITE_PAGE_TEMPLATE = getUriTemplate(Constants.UriTemplateKeys.RECORD_VIEW_BY_ID_SITES);

  /**
   * Rule UUID that getInterfaceUuid returns when a site page has no object UUID, so such a page
   * still evaluates to a UI.
   */
  protected static final String EMPTY_SITE_BODY_UUID = "SYSTEM_SYSRULES_nav_emptyUi";
  /**
   * Collaborators are all set once in the constructor; the class keeps no per-request data in
   * fields, so request data travels only through method parameters and the SitesClientState built
   * for each call.
   */
  private final UiContainerRestDelegate uiContainerDelegate;
  private final StartFormRestDelegate startFormDelegate;
  private final RecordRestDelegate recordDelegate;
  private final SiteReadService siteReadService;
  private final UiContainerService uiContainerService;
  private final SailApplicationUiService sailApplicationUiService;
  private final SailApplicationMappingService sailApplicationMappingService;
  private final RecordService recordService;
  private final RecordTypeService recordTypeService;
  private final UriTemplateFactory uriTemplateFactory;
  private final OpaqueUrlBuilder opaqueUrlBuilder;
  private final TvUiService uiService;
  private final UserResponseTimeMetricsGathererWrapper urtMetricsGathererWrapper;
  private final SailEnvironment sailEnvironment;
  private final FeatureToggleClient featureToggleClient;
  private final LegacyServiceProvider legacyServiceProvider;
  private final SiteXrayConfig siteXrayConfig;
  private final RecordUiBuilderFactory recordUiBuilderFactory;
  private final SiteLegacyDataUrlUsageMetricsCollector siteLegacyDataUrlUsageMetricsCollector;
  private final SitesPrometheusMetricsCollector sitesPrometheusMetricsCollector;
  private final UrlContextEncryptorAndEncoder urlContextEncryptorAndEncoder;

  /**
   * Object types that a non-group top-level page may carry for reevaluateUi to render it; a page
   * with any other known type is rejected as not found.
   */
  private static final Set<QName> pageUiSupportedQNames = Sets.newHashSet(RuleDataType.QNAME, Interface.QNAME);

  /*
    System tempo page rules; these skip the interface existence check
   */
  private static final Set<String> TEMPO_RULES = Sets.newHashSet(
      "SYSTEM_SYSRULES_tempo_newsPage",
      "SYSTEM_SYSRULES_tempo_tasksPage",
      "SYSTEM_SYSRULES_tempo_recordsPage",
      "SYSTEM_SYSRULES_tempo_reportsPage",
      "SYSTEM_SYSRULES_tempo_actionsPage",
      "SYSTEM_SYSRULES_opsconsole_rpaResourcesView");

  /**
   * Stores the injected collaborators; only the URI template factory and the response time wrapper
   * are built here, the wrapper from the given gatherer provider.
   */
  public SiteRestService(UiContainerRestDelegate uiContainerDelegate,
                         StartFormRestDelegate startFormDelegate,
                         RecordRestDelegate recordDelegate,
                         SiteReadService siteReadService,
                         UiContainerService uiContainerService,
                         RecordTypeService recordTypeService,
                         RecordService recordService,
                         OpaqueUrlBuilder opaqueUrlBuilder,
                         SailApplicationUiService sailApplicationUiService,
                         SailApplicationMappingService sailApplicationMappingService,
                         TvUiService uiService,
                         UserResponseTimeGathererProvider userResponseTimeGathererProvider,
                         SailEnvironment sailEnvironment,
                         FeatureToggleClient featureToggleClient,
                         LegacyServiceProvider legacyServiceProvider,
                         SiteXrayConfig siteXrayConfig,
                         RecordUiBuilderFactory recordUiBuilderFactory,
                         SiteLegacyDataUrlUsageMetricsCollector siteLegacyDataUrlUsageMetricsCollector,
                         SitesPrometheusMetricsCollector sitesPrometheusMetricsCollector,
                         UrlContextEncryptorAndEncoder encryptorAndEncoder) {
    this.uiContainerDelegate = uiContainerDelegate;
    this.startFormDelegate = startFormDelegate;
    this.recordDelegate = recordDelegate;
    this.siteReadService = siteReadService;
    this.uiContainerService = uiContainerService;
    this.recordService = recordService;
    this.opaqueUrlBuilder = opaqueUrlBuilder;
    this.sailApplicationUiService = sailApplicationUiService;
    this.sailApplicationMappingService = sailApplicationMappingService;
    this.recordTypeService = recordTypeService;
    this.siteLegacyDataUrlUsageMetricsCollector = siteLegacyDataUrlUsageMetricsCollector;
    // Used only by getSiteRecordTypeOverrideUriTemplate, which builds a template from a string per
    // request.
    this.uriTemplateFactory = new UriTemplateFactoryImpl();
    this.uiService = uiService;
    // All record list and record view endpoints run their work through this wrapper so it can
    // gather response time metrics around the call.
    this.urtMetricsGathererWrapper = new UserResponseTimeMetricsGathererWrapper(userResponseTimeGathererProvider);
    this.sailEnvironment = sailEnvironment;
    this.featureToggleClient = featureToggleClient;
    this.legacyServiceProvider = legacyServiceProvider;
    this.siteXrayConfig = siteXrayConfig;
    this.recordUiBuilderFactory = recordUiBuilderFactory;
    this.sitesPrometheusMetricsCollector = sitesPrometheusMetricsCollector;
    this.urlContextEncryptorAndEncoder = encryptorAndEncoder;
  }

  /**
   * Returns all locust templates as a JSON map from rel to template.
   */
  @Path("locust-templates")
  @GET
  @Produces("application/json")
  public static String getLocustTemplates() {
    // Builds the JSON object from each template key's rel to its template string; Collectors.toMap
    // throws IllegalStateException if two keys share one rel, so rels must be unique in the locust
    // provider.
    Map<UriTemplateKey, UriTemplate> templates = locustUriTemplatesProvider.getUriTemplates();
    Map<String, String> stringMap = templates.entrySet().stream()
        .collect(Collectors.toMap(
            stringUriTemplateEntry -> stringUriTemplateEntry.getKey().getRel(),
            stringUriTemplateEntry -> stringUriTemplateEntry.getValue().getTemplate()));
    return new JSONObject(stringMap).toString();
  }

  /**
   * Returns every site with visible pages as a list of Site typed values, with each page node
   * marked offline or not depending on whether its object is an available process model whose
   * action is offline enabled.
   */
  @Path("all")
  @GET
  @Produces("application/vnd.talsatra.tv+json")
  public ConditionalTypedValueResponse getAll(@Context ServiceContext sc,
                                              @Context TypeService typeService,
                                              @Context Features clientFeatures) throws ScriptException {
    // Only sites with visible pages come back, and every page of each of them is flagged below.
    List<Site> rdbmsSites = siteReadService.getAllWithVisiblePages();
    List<Object> coreSites = Lists.newArrayListWithCapacity(rdbmsSites.size());
    List<String> objectUuids = Lists.newArrayListWithCapacity(rdbmsSites.size());

    // Collects page object UUIDs site by site, page by page, which fixes the order the flag array
    // and the second loop both rely on.
    for (Site rdbmsSite : rdbmsSites) {
      for (SitePage page : rdbmsSite.getPages()) {
        objectUuids.add(page.getObjectUuid());
      }
    }

    // One flag per page uuid gathered above, in order, matched back to pages by position in the
    // second loop; a page that is not an available process model is not offline.
    ExtendedProcessDesignService epds = (ExtendedProcessDesignService) ServiceLocator.getService(sc, "extended-process-design-service");
    // Defaults every flag to false, so a page with no available process model stays not offline
    // without further work.
    boolean[] actionOfflineFlags = new boolean[objectUuids.size()];
    for (int i = 0; i < actionOfflineFlags.length; i++) {
      // One lookup per page UUID, so the number of calls grows with the total page count across
      // all sites.
      List<Long> pmIds = ProcessUtils.findAvailableProcessModelIds(Collections.singletonList(objectUuids.get(i)), sc);
      // The && short-circuits, so the design service is only asked when at least one process model
      // id came back, and only the first result is read; for example ids [42] with a result of
      // [true] gives true, while an empty id list gives false.
      actionOfflineFlags[i] = !pmIds.isEmpty() && epds.checkActionsOfflineEnabled(pmIds.toArray(new Long[0]))[0];
    }

    // Mark each page with whether its action is offline enabled
    int flagIndex = 0;
    // flagIndex keeps counting across all sites, so this pairing only holds while toCdt yields the
    // same pages, in the same order, as getPages in the first loop.
    for (Site rdbmsSite : rdbmsSites) {
      com.torneno.type.cdt.Site cdtSite = rdbmsSite.toCdt(sc);
      for (NavigationNode page : cdtSite.getPages()) {
        // The flag is stored as a string, "true" or "false", in the node's foreign attributes
        // under the offline key.
        page.getForeignAttributes().put(OFFLINE_ATTRIBUTE_KEY, String.valueOf(actionOfflineFlags[flagIndex]));
        flagIndex++;
      }
      // Each converted site becomes one element of the list value returned below.
      coreSites.add(cdtSite.toTypedValue_Value());
    }

    // The response is typed as a list of the Site datatype looked up by qualified name.
    Datatype siteDatatype = typeService.getTypeByQualifiedName(SiteConstants.QNAME);
    TypedValue response = new TypedValue(siteDatatype.getList(), coreSites.toArray(new Object[0]));
    return ConditionalTypedValueResponse.from(Response.ok(response).build())
        .setOfflineProperties(null, true);
  }

  /**
   * Navigation header for a site without a page path; forwards with an empty path to getNavPageUi.
   */
  @GET
  @Path("{siteUrlStub}/nav")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getNavUi(@Context HttpHeaders headers,
                             @Context ClientState clientState,
                             @Context SailXrayLoggingData sailXrayLoggingData,
                             @PathParam("siteUrlStub") String siteUrlStub)
          throws ObjectNotFoundException {
    // An empty page path lets getNavPageUi build a client state with empty group and page stubs.
    return getNavPageUi(headers, clientState, sailXrayLoggingData, siteUrlStub, "");
  }

  @GET
  @Path("{siteUrlStub}/page/{pageUrlPath}/nav")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getNavPageUi(@Context HttpHeaders headers,
                             @Context ClientState clientState,
                             @Context SailXrayLoggingData sailXrayLoggingData,
                             @PathParam("siteUrlStub") String siteUrlStub,
                             @PathParam("pageUrlPath") String pageUrlPath)
          throws ObjectNotFoundException {
    // Either header may be absent or empty; in that case the source and referer values become
    // empty strings, and only the first value of each is used.
    List<String> source = headers.getRequestHeader("x-talsatra-source");
    List<String> referer = headers.getRequestHeader("referer");
    String realSource = source != null && source.size() > 0 ? source.get(0) : "";
    String refererUrl = referer != null && referer.size() > 0 ? referer.get(0) : "";

    // Increments the legacy URL usage counter for the navigation view when the path is in the
    // legacy stub form, then parses it into group and page stubs.
    UrlPath urlPath = getUrlPathAndLogSourceMetrics(
            pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.NAV_VIEW);

    String groupUrlStub = urlPath.getGroupStub();
    String pageUrlStub = urlPath.getPageStub();

    // The only SitesClientState built here with the request source and referer, so only the first
    // navigation load carries them.
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            groupUrlStub, pageUrlStub,
            realSource, refererUrl);

    // Reads the form format from the request's media type parameters, defaulting to NORMAL when
    // none is given.
    FormFormats format = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
    // The SAIL application is looked up by the site stub plus "/nav", so for stub "ops" the facade
    // is found by the urlStub "ops/nav".
    final Map<String, Object> applicationFields = getSiteApplicationFieldsForNavRequest(siteUrlStub);

    final LegacySailApplicationFacade legacySailApplicationFacade = sailApplicationMappingService
            .getSailApplicationFacadeByTypeAndApplicationFields(SiteConstants.QNAME, applicationFields);

    // Points reevaluation of the returned header at the site header data URL for this site, group
    // and page, so later POSTs reach reevaluateNavPageUi.
    legacySailApplicationFacade.overrideReevaluationUrl(ReactSitesDataUrls.expandSiteHeader(siteUrlStub, groupUrlStub, pageUrlStub));
    // Kept as a supplier so that evaluation can either run directly or be timed by the metrics
    // collector below.
    Supplier<TypedValue> uiFn = () -> sailApplicationUiService.evaluateUi(legacySailApplicationFacade,
        null,
        sailXrayLoggingData,
        format,
        effectiveClientState,
        null);

    // Don't collect metrics for tempo sites
    if (SitesClientState.isTempoSite(siteUrlStub)) {
      return uiFn.get();
    }
    // Non-tempo sites get the evaluation timed as a site header duration; the UI itself is
    // returned unchanged.
    return sitesPrometheusMetricsCollector.recordSiteHeaderDuration(uiFn);
  }

  /**
   * POST variant of getNavUi for a site without a page path; forwards with an empty path.
   */
  @POST()
  @Path("{siteUrlStub}/nav")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateNavUi(@Context HttpHeaders headers,
                                    @Context ClientState clientState,
                                    @Context SailXrayLoggingData sailXrayLoggingData,
                                    @PathParam("siteUrlStub") String siteUrlStub,
                                    TypedValue uiConfigTv) {
    return reevaluateNavPageUi(headers, clientState, sailXrayLoggingData, siteUrlStub, "", uiConfigTv);
  }

  @POST()
  @Path("{siteUrlStub}/page/{pageUrlPath}/nav")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateNavPageUi(@Context HttpHeaders headers,
                                    @Context ClientState clientState,
                                    @Context SailXrayLoggingData sailXrayLoggingData,
                                    @PathParam("siteUrlStub") String siteUrlStub,
                                    @PathParam("pageUrlPath") String pageUrlPath,
                                    TypedValue uiConfigTv) {
        // Reevaluates a posted navigation UI; unlike the GET, it looks up no application facade
        // and evaluates the posted UI config directly.
        UrlPath urlPath = getUrlPathAndLogSourceMetrics(
                pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.NAV_VIEW);
        String groupUrlStub = urlPath.getGroupStub();
        String pageUrlStub = urlPath.getPageStub();

        // Built without source or referer, which only the initial GET passes.
        final ClientState effectiveClientState = new SitesClientState(clientState,
                siteUrlStub, groupUrlStub, pageUrlStub);

        FormFormats format = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
        // The same header URL the GET set, so repeated reevaluations keep posting back here.
        String reevalUri = ReactSitesDataUrls.expandSiteHeader(siteUrlStub, groupUrlStub, pageUrlStub);

        // Passes both the raw client state and the site-specific one to the UI service.
        return sailApplicationUiService.evaluateUi(uiConfigTv, sailXrayLoggingData, format,
                clientState, null, reevalUri,
                effectiveClientState, null);
    }

  /**
   * Page UI at the site root; forwards with an empty page path.
   */
  @GET
  @Path("{siteUrlStub}/site")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getPageUi(@Context HttpHeaders headers,
                              @Context ClientState clientState,
                              @PathParam("siteUrlStub") String siteUrlStub)
          throws ScriptException, ObjectNotFoundException {
    return getPageUi(headers, clientState, siteUrlStub, "");
  }

  @GET
  @Path("{siteUrlStub}/page/{pageUrlPath}")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getPageUi(@Context HttpHeaders headers,
                              @Context ClientState clientState,
                              @PathParam("siteUrlStub") String siteUrlStub,
                              @PathParam("pageUrlPath") String pageUrlPath)
          throws ScriptException, ObjectNotFoundException {
        // First evaluation: no previous UI config, and the view is written to the usage audit log
        // and counted as a first evaluation for URL context metrics.
        return reevaluateUi(siteUrlStub, pageUrlPath, headers, clientState,
                SailPreviousUiConfig.empty(), true,
                true);
  }

  @POST
  @Path("{siteUrlStub}/page/{pageUrlPath}")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluatePageUi(@Context HttpHeaders headers,
                                     @Context ClientState clientState,
                                     @Context TypeService typeService,
                                     @PathParam("siteUrlStub") String siteUrlStub,
                                     @PathParam("pageUrlPath") String pageUrlPath,
                                     TypedValue updates) throws ScriptException, ObjectNotFoundException {
        // Wraps the posted updates as a UiConfig so the UI service can apply them to the previous
        // state; no usage is logged and the evaluation is not counted as a first one.
        UiConfigLike<Link> uiConfig = new UiConfig(updates, typeService);
        return reevaluateUi(siteUrlStub, pageUrlPath, headers, clientState,
                SailPreviousUiConfigAdapter.of(uiConfig), false, false);
  }

  /**
   * Shared body of the page UI GET and POST: resolves the site and page path, checks the page
   * type, resolves the interface UUID, and evaluates it as a standalone interface with the given
   * previous config.
   */
  private TypedValue reevaluateUi(String siteUrlStub, String pageUrlPath, HttpHeaders headers, ClientState clientState,
                                  SailPreviousUiConfig previousUiConfig, boolean logUsage, boolean isFirstEval) throws ScriptException, ObjectNotFoundException {
        // Counts legacy path usage as a body view before the path is resolved.
        UrlPath urlPath = getUrlPathAndLogSourceMetrics(
                pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.BODY_VIEW);

        // Throws a site-not-found error when the site is missing or the user cannot see it.
        Site site = getSite(siteUrlStub);
        // Resolves the path to its pages; an unresolvable path throws before any page checks run.
        List<SitePage> pagesInPath = getSitePage(site, urlPath);
        SitePage sitePage = getLastPageInPages(pagesInPath);
        // Rebuilds the path from the pages actually found, so the group and page stubs in the
        // client state and the reevaluation URI reflect the site's real structure rather than the
        // raw path parameter.
        urlPath = getUrlPathFromSitePagesInPath(pagesInPath);
        String groupUrlStub = urlPath.getGroupStub();
        String pageUrlStub = urlPath.getPageStub();

        // A page stub equal to this literal marks the page as a dummy, which exempts it from the
        // type check below.
        boolean isDummyPage = pageUrlStub.equals("5Miphg");
        boolean isValidTopLevelPage = !isDummyPage && !sitePage.isGroup();
        QName sitePageObjectTypeQname = sitePage.getObjectTypeQname();
        // Rejects a non-dummy, non-group page whose object type is known but neither a rule nor an
        // interface; for example a page whose type is a process model fails here, while a page
        // with no type QName passes on.
        if (isValidTopLevelPage && (sitePageObjectTypeQname != null) &&
            !pageUiSupportedQNames.contains(sitePageObjectTypeQname)) {
          throw new TalsatraPrivilegeNotFoundException(ErrorCode.SITE_NOT_FOUND_INSUFFICIENT_PRIVILEGES, siteUrlStub);
        }

        // Substitutes the empty site body rule when the page has no object, and throws if a
        // non-tempo interface does not exist.
        String interfaceUuid = getInterfaceUuid(sitePage);

        FormFormats formFormat = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
        PageWidth pageWidth = sitePage.getPageWidth();
        ClientState effectiveClientState = new SitesClientState(clientState,
            siteUrlStub, groupUrlStub, pageUrlStub, pageWidth);
        // Reevaluation URI built from the resolved group and page stubs, so the returned UI posts
        // back to this site page.
        String pageReevaluationUri = getPageReevaluationUri(siteUrlStub, groupUrlStub, pageUrlStub);

        // Builds the URL context metrics recorder for this evaluation, passing whether the site
        // rule input feature is on and whether this is a first evaluation.
        final UrlContextEvalProductMetrics urlProductMetrics =
            UrlContextEvalProductMetrics.getUrlProductMetricsRecorderForSites(
                ProductMetricsAggregatedDataCollector.getCollector(),
                featureToggleClient.isFeatureEnabled("ae.unified-portals.sites-rule-input"),
                isFirstEval);

        // The try-with-resources closes the recorder once evaluation finishes, whether it returns
        // or throws.
        try (UrlContextEvalProductMetrics ignore = urlProductMetrics) {
          StandaloneInterfaceUiSource standaloneInterfaceUiSource = new StandaloneInterfaceUiSource(interfaceUuid,
              formFormat, effectiveClientState, pageReevaluationUri, sitePage, sailEnvironment,
              featureToggleClient, urlContextEncryptorAndEncoder, site.getUuid(), urlProductMetrics);
          // Only the initial GET writes a view to the usage audit log, so reevaluations are not
          // counted as new views.
          if (logUsage) {
            SitesUsageAuditLogger.logUsage(SitesUsageAuditLogger.Action.VIEW_INTERFACE, siteUrlStub, groupUrlStub, pageUrlStub);
          }
          return uiService.reevaluateUi(standaloneInterfaceUiSource, previousUiConfig);
        }
    }

  /**
   * Counts a legacy-form path against the given source before parsing it; the returned UrlPath is
   * built from the raw string either way.
   */
  private UrlPath getUrlPathAndLogSourceMetrics(String pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source source) {
    if (UrlPathUtils.isLegacyStub(pageUrlPath)) {
      siteLegacyDataUrlUsageMetricsCollector.incrementCounter(source);
    }

    return new UrlPath(pageUrlPath);
  }

  /**
   * Interface UI under the pages route: resolves the page path to a standalone interface and
   * evaluates it without previous state, logging the view each time.
   */
  @GET
  @Path("{siteUrlStub}/pages/{pageOrGroupUrlStub}/interface")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getInterfaceUi(@Context HttpHeaders headers,
                                   @Context ClientState clientState,
                                   @PathParam("siteUrlStub") String siteUrlStub,
                                   @PathParam("pageOrGroupUrlStub") String pageOrGroupUrlStub) throws Exception {
    final Site site = getSite(siteUrlStub);

    // The path parameter here may name a page or a group, and is parsed directly without counting
    // legacy usage.
    List<SitePage> pagesInPath = getSitePage(site, new UrlPath(pageOrGroupUrlStub));
    SitePage sitePage = getLastPageInPages(pagesInPath);
    UrlPath urlPath = getUrlPathFromSitePagesInPath(pagesInPath);
    String groupUrlStub = urlPath.getGroupStub();
    String pageUrlStub = urlPath.getPageStub();

    PageWidth pageWidth = sitePage.getPageWidth();
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, groupUrlStub, pageUrlStub,
            pageWidth);

    String interfaceUuid = getInterfaceUuid(sitePage);
    FormFormats formFormat = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
    // Unlike reevaluateUi, the reevaluation URI uses the raw path parameter rather than the
    // resolved stubs.
    String siteInterfaceReevaluationUri = getSiteInterfaceReevaluationUri(siteUrlStub, pageOrGroupUrlStub);

    // Always counted as a first evaluation, since this GET starts from an empty UI config.
    final UrlContextEvalProductMetrics urlProductMetrics =
        UrlContextEvalProductMetrics.getUrlProductMetricsRecorderForSites(
            ProductMetricsAggregatedDataCollector.getCollector(),
            featureToggleClient.isFeatureEnabled("ae.unified-portals.sites-rule-input"),
            true);
    try (UrlContextEvalProductMetrics ignore = urlProductMetrics) {
      StandaloneInterfaceUiSource standaloneInterfaceUiSource = new StandaloneInterfaceUiSource(interfaceUuid,
          formFormat, effectiveClientState, siteInterfaceReevaluationUri, sitePage, sailEnvironment,
          featureToggleClient, urlContextEncryptorAndEncoder, site.getUuid(), urlProductMetrics);
      SitesUsageAuditLogger.logUsage(SitesUsageAuditLogger.Action.VIEW_INTERFACE, siteUrlStub, groupUrlStub, pageUrlStub);
      // Starts from an empty previous config, so the interface is built from scratch.
      return uiService.reevaluateUi(standaloneInterfaceUiSource, SailPreviousUiConfig.empty());
    }
  }

  /**
   * Reevaluates an interface page with posted updates; no usage is logged.
   */
  @POST
  @Path("{siteUrlStub}/pages/{pageUrlStub}/interface")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateInterfaceUi(@Context HttpHeaders headers,
                                          @Context ClientState clientState,
                                          @Context TypeService typeService,
                                          @PathParam("siteUrlStub") String siteUrlStub,
                                          @PathParam("pageUrlStub") String pageUrlStub,
                                          TypedValue updates) throws Exception {
    final Site site = getSite(siteUrlStub);

    List<SitePage> pagesInPath = getSitePage(site, new UrlPath(pageUrlStub));
    SitePage sitePage = getLastPageInPages(pagesInPath);
    UrlPath urlPath = getUrlPathFromSitePagesInPath(pagesInPath);

    PageWidth pageWidth = sitePage.getPageWidth();
    // Uses the constructor without a group stub, passing only the resolved page stub and the page
    // width.
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            urlPath.getPageStub(), pageWidth);

    String interfaceUuid = getInterfaceUuid(sitePage);
    FormFormats formFormat = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);
    String siteInterfaceReevaluationUri = getSiteInterfaceReevaluationUri(siteUrlStub, pageUrlStub);

    // Counted as a later evaluation, not a first one.
    final UrlContextEvalProductMetrics urlProductMetrics =
        UrlContextEvalProductMetrics.getUrlProductMetricsRecorderForSites(
            ProductMetricsAggregatedDataCollector.getCollector(),
            featureToggleClient.isFeatureEnabled("ae.unified-portals.sites-rule-input"),
            false);
    try (UrlContextEvalProductMetrics ignore = urlProductMetrics) {
      StandaloneInterfaceUiSource standaloneInterfaceUiSource = new StandaloneInterfaceUiSource(interfaceUuid,
          formFormat, effectiveClientState, siteInterfaceReevaluationUri, sitePage, sailEnvironment,
          featureToggleClient, urlContextEncryptorAndEncoder, site.getUuid(), urlProductMetrics);
      // Wraps the posted updates as the previous UI config that the reevaluation applies.
      UiConfigLike<Link> uiConfig = new UiConfig(updates, typeService);
      return uiService.reevaluateUi(standaloneInterfaceUiSource, SailPreviousUiConfigAdapter.of(uiConfig));
    }
  }

  /**
   * Report page UI: loads the UI container referenced by the page and renders it through the UI
   * container delegate.
   */
  @GET
  @Path("{siteUrlStub}/pages/{pageUrlStub}/report")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getReportUi(@Context UiContainerUiBuilder builder,
                                @Context HttpHeaders headers,
                                @Context ClientState clientState,
                                @Context SailXrayLoggingData sailXrayLoggingData,
                                @PathParam("siteUrlStub") String siteUrlStub,
                                @PathParam("pageUrlStub") String pageUrlStub) throws Exception {
    // Resolves the page by its stub and takes the last page in the path.
    SitePage sitePage = getSitePageFromPageUrlStub(siteUrlStub, pageUrlStub);
    PageWidth pageWidth = sitePage.getPageWidth();
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);
    // Throws a container-not-found error when the container is missing or the user lacks
    // privileges.
    UiContainer uiContainer = getUiContainer(sitePage);
    // Logs a task report view or a tempo report view depending on the container's kind.
    SitesUsageAuditLogger.logUsageForTopLevelPage(uiContainer.isTaskReport() ? SitesUsageAuditLogger.Action.VIEW_TASK_REPORT : SitesUsageAuditLogger.Action.VIEW_TEMPO_REPORT, siteUrlStub, pageUrlStub);
    // The delegate renders the container by its own URL stub, not by the page stub.
    return uiContainerDelegate.getUiNormal(builder, headers, effectiveClientState, sailXrayLoggingData,
            uiContainer.getUrlStub());
  }

  /**
   * Report link without a page path; forwards with an empty path.
   */
  @GET
  @Path("{siteUrlStub}/report/{reportUrlStub}/reportlink")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getReportForReportLink(@Context UiContainerUiBuilder builder,
                                           @Context HttpHeaders headers,
                                           @Context ClientState clientState,
                                           @Context SailXrayLoggingData sailXrayLoggingData,
                                           @PathParam("siteUrlStub") String siteUrlStub,
                                           @PathParam("reportUrlStub") String reportUrlStub) throws Exception {
    return getReportForReportLink(builder, headers, clientState, sailXrayLoggingData, siteUrlStub, "", reportUrlStub);
  }

  /**
   * Renders a report opened from a report link, timing the call and counting executions and errors
   * for report link metrics.
   */
  @GET
  @Path("{siteUrlStub}/pages/{pageUrlPath}/report/{reportUrlStub}/reportlink")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getReportForReportLink(@Context UiContainerUiBuilder builder,
                                           @Context HttpHeaders headers,
                                           @Context ClientState clientState,
                                           @Context SailXrayLoggingData sailXrayLoggingData,
                                           @PathParam("siteUrlStub") String siteUrlStub,
                                           @PathParam("pageUrlPath") String pageUrlPath,
                                           @PathParam("reportUrlStub") String reportUrlStub) throws Exception {
    // Start time for the response time logged in the finally block.
    long startTime = System.currentTimeMillis();
    try {
      UrlPath urlPath = getUrlPathAndLogSourceMetrics(
              pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.REPORT_LINK);
      // Falls back to the standard width if the page cannot be resolved, so a bad page path does
      // not fail the report.
      PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
      final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
              urlPath.getGroupStub(), urlPath.getPageStub(), pageWidth);
      // A null or empty page path picks the no-page data template; for example an empty path from
      // the no-page route yields the REPORT_SITES_DATA_NO_PAGE key.
      UriTemplateKey sitesReportLinkTemplateKey = Strings.isNullOrEmpty(pageUrlPath) ?
              Constants.UriTemplateKeys.REPORT_SITES_DATA_NO_PAGE.getKey() :
              Constants.UriTemplateKeys.REPORT_SITES_DATA.getKey();
      // Looked up per request from the conformant provider, not from the static templates.
      UriTemplate sitesReportLinkUriTemplate = UriTemplateMappings.get().getConformantUriTemplateProvider()
              .getUriTemplate(sitesReportLinkTemplateKey);
      // The raw page path is passed as the sitePageUrlStub variable; with the no-page template
      // that value is empty.
      String reevalUri = sitesReportLinkUriTemplate.expand("siteUrlStub", siteUrlStub,
              "sitePageUrlStub", pageUrlPath, "reportUrlStub", reportUrlStub);
      // The delegate returns the UI along with whether the report is a task report, which decides
      // the audit action below.
      ReportData data = uiContainerDelegate.getDataForReportLink(builder, headers, effectiveClientState,
              sailXrayLoggingData, reportUrlStub, reevalUri);
      SitesUsageAuditLogger.logUsage(data.isTaskReport() ? SitesUsageAuditLogger.Action.VIEW_TASK_REPORT : SitesUsageAuditLogger.Action.VIEW_TEMPO_REPORT, siteUrlStub, urlPath.getGroupStub(), urlPath.getPageStub());
      return data.getUi();
    } catch (Throwable e) {
      ReportPrometheusMetrics.incrementReportLinkErrorExecutions();
      throw e;
    } finally {
      ReportPrometheusMetrics.incrementReportLinkExecutions();
      ReportPrometheusMetrics.logReportLinkResponseTime(System.currentTimeMillis() - startTime);
    }
  }

  /**
   * Reevaluates a report page with posted updates, using the container referenced by the page.
   */
  @POST
  @Path("{siteUrlStub}/pages/{pageUrlStub}/report")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateReportUi(@Context UiContainerUiBuilder builder,
                                       @Context TypeService typeService,
                                       @Context HttpHeaders headers,
                                       @Context ClientState clientState,
                                       @Context SailXrayLoggingData sailXrayLoggingData,
                                       @PathParam("siteUrlStub") String siteUrlStub,
                                       @PathParam("pageUrlStub") String pageUrlStub,
                                       TypedValue updates) throws Exception {
    SitePage sitePage = getSitePageFromPageUrlStub(siteUrlStub, pageUrlStub);
    PageWidth pageWidth = sitePage.getPageWidth();
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);
    UiContainer uiContainer = getUiContainer(sitePage);
    return uiContainerDelegate.reevaluate(builder, typeService, headers, effectiveClientState, sailXrayLoggingData,
        uiContainer.getUrlStub(), updates);
  }

  /**
   * Report link reevaluation without a page path; forwards with an empty path.
   */
  @POST
  @Path("{siteUrlStub}/report/{reportUrlStub}/reportlink")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateReportUiForReportLink(@Context UiContainerUiBuilder builder,
                                                    @Context TypeService typeService,
                                                    @Context HttpHeaders headers,
                                                    @Context ClientState clientState,
                                                    @Context SailXrayLoggingData sailXrayLoggingData,
                                                    @PathParam("siteUrlStub") String siteUrlStub,
                                                    @PathParam("reportUrlStub") String reportUrlStub,
                                                    TypedValue updates) throws Exception {
    return reevaluateReportUiForReportLink(builder, typeService, headers, clientState, sailXrayLoggingData, siteUrlStub, "", reportUrlStub, updates);
  }

  /**
   * Reevaluates a report link with posted updates; the container is chosen by the report stub in
   * the path, and the page path only sets the client state.
   */
  @POST
  @Path("{siteUrlStub}/pages/{pageUrlPath}/report/{reportUrlStub}/reportlink")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateReportUiForReportLink(@Context UiContainerUiBuilder builder,
                                                    @Context TypeService typeService,
                                                    @Context HttpHeaders headers,
                                                    @Context ClientState clientState,
                                                    @Context SailXrayLoggingData sailXrayLoggingData,
                                                    @PathParam("siteUrlStub") String siteUrlStub,
                                                    @PathParam("pageUrlPath") String pageUrlPath,
                                                    @PathParam("reportUrlStub") String reportUrlStub,
                                                    TypedValue updates) throws Exception {
    UrlPath urlPath = getUrlPathAndLogSourceMetrics(
            pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.REPORT_LINK);
    PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            urlPath.getGroupStub(), urlPath.getPageStub(), pageWidth);
    return uiContainerDelegate.reevaluate(builder, typeService, headers, effectiveClientState,
            sailXrayLoggingData, reportUrlStub, updates);
  }

  /**
   * Returns the start form for the process model that the page references, with a reevaluation URI
   * aimed at the matching POST route.
   */
  @Path("{siteUrlStub}/pages/{pageUrlStub}/action")
  @GET
  @Produces("application/vnd.talsatra.tv.ui+json")
  public ConditionalTypedValueResponse getStartForm(@Context ServiceContext sc,
                                                    @Context ProcessDesignService pds,
                                                    @Context HttpHeaders httpHeaders,
                                                    @Context Features clientFeatures,
                                                    @Context ClientState clientState,
                                                    @Context SailXrayLoggingData sailXrayLoggingData,
                                                    @PathParam("siteUrlStub") String siteUrlStub,
                                                    @PathParam("pageUrlStub") String pageUrlStub) throws PrivilegeException, InvalidProcessModelException, InvalidTypeException, ObjectNotFoundException, ScriptException {
    SitePage sitePage = getSitePageFromPageUrlStub(siteUrlStub, pageUrlStub);
    PageWidth pageWidth = sitePage.getPageWidth();
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);
    // The page's object UUID is taken as the process model UUID; missing privileges or an invalid
    // model become a runtime error.
    Long pmId = getProcessModelId(pds, sitePage);
    // Uses the relative form of the start form template, expanded with the site and page stubs.
    UriTemplate uriTemplate = uriTemplateProvider
        .getRelativeUriTemplate(Constants.UriTemplateKeys.START_FORM_SITE_PAGES.getKey());
    String reEvalUri = uriTemplate.expand("urlStub", siteUrlStub, "pageUrlStub", pageUrlStub);
    // The form view is logged against the top-level page.
    SitesUsageAuditLogger.logUsageForTopLevelPage(SitesUsageAuditLogger.Action.VIEW_PROCESS_START_FORM, siteUrlStub, pageUrlStub);
    // Whether X-ray logging is allowed is decided from the original client state, not the
    // site-specific one.
    return startFormDelegate.getStartForm(pds, httpHeaders, clientFeatures, effectiveClientState,
        sailXrayLoggingData,
        pmId, reEvalUri, siteXrayConfig.isXrayCapable(clientState));
  }

  /**
   * Reevaluates a page's start form with the posted request; the group stub is passed as an empty
   * string.
   */
  @Path("{siteUrlStub}/pages/{pageUrlStub}/action")
  @POST
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public Response reevaluateStartForm(@Context ProcessDesignService pds,
                                      @Context ServiceContext sc,
                                      @Context TypeService ts,
                                      @Context HttpHeaders httpHeaders,
                                      @Context Features clientFeatures,
                                      @Context ClientState clientState,
                                      @Context SailXrayLoggingData sailXrayLoggingData,
                                      @PathParam("siteUrlStub") String siteUrlStub,
                                      @PathParam("pageUrlStub") String pageUrlStub,
                                      TypedValue evalRequestAsTv) throws Exception {
    SitePage sitePage = getSitePageFromPageUrlStub(siteUrlStub, pageUrlStub);
    PageWidth pageWidth = sitePage.getPageWidth();
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);
    Long pmId = getProcessModelId(pds, sitePage);
    return startFormDelegate.reevaluateStartForm(pds, ts, httpHeaders, clientFeatures, effectiveClientState,
        sailXrayLoggingData, siteUrlStub,
        "", pageUrlStub, pmId,
        evalRequestAsTv, siteXrayConfig.isXrayCapable(clientState));
  }

  /**
   * Start form reevaluation by process model id without a page path; forwards with an empty path.
   */
  @Path("{siteUrlStub}/action/{processModelId}")
  @POST
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public Response reevaluateStartFormFromId(@Context ProcessDesignService pds,
                                            @Context ServiceContext sc,
                                            @Context TypeService ts,
                                            @Context HttpHeaders httpHeaders,
                                            @Context Features clientFeatures,
                                            @Context ClientState clientState,
                                            @Context SailXrayLoggingData sailXrayLoggingData,
                                            @PathParam("siteUrlStub") String siteUrlStub,
                                            @PathParam("processModelId") String pmId,
                                            TypedValue evalRequestAsTv) throws Exception {
    return reevaluateStartFormFromId(pds, sc, ts, httpHeaders, clientFeatures, clientState, sailXrayLoggingData,
        siteUrlStub, "", pmId, evalRequestAsTv);
  }

  /**
   * Reevaluates a start form for a process model named by its id in the URL, with the client state
   * built from the page path.
   */
  @Path("{siteUrlStub}/page/{pageUrlPath}/action/{processModelId}")
  @POST
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public Response reevaluateStartFormFromId(@Context ProcessDesignService pds,
                                            @Context ServiceContext sc,
                                            @Context TypeService ts,
                                            @Context HttpHeaders httpHeaders,
                                            @Context Features clientFeatures,
                                            @Context ClientState clientState,
                                            @Context SailXrayLoggingData sailXrayLoggingData,
                                            @PathParam("siteUrlStub") String siteUrlStub,
                                            @PathParam("pageUrlPath") String pageUrlPath,
                                            @PathParam("processModelId") String pmId,
                                            TypedValue evalRequestAsTv) throws Exception {
    UrlPath urlPath = getUrlPathAndLogSourceMetrics(
            pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.START_PROCESS_LINK);
    PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            urlPath.getGroupStub(), urlPath.getPageStub(), pageWidth);
    // Long.valueOf throws NumberFormatException when the id segment is not a decimal number.
    return startFormDelegate.reevaluateStartForm(pds, ts, httpHeaders, clientFeatures, effectiveClientState,
            sailXrayLoggingData, siteUrlStub, urlPath.getGroupStub(),
            urlPath.getPageStub(), Long.valueOf(pmId), evalRequestAsTv,
            siteXrayConfig.isXrayCapable(clientState));
  }

  /**
   * Record type list for a page: finds the record type the page references and renders its list,
   * recording response time metrics.
   */
  @Path("{siteUrlStub}/pages/{pageUrlStub}/recordType")
  @GET
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getRecordTypeList(@Context ClientState clientState,
                                      @Context HttpHeaders httpHeaders,
                                      @Context SailXrayLoggingData sailXrayLoggingData,
                                      @QueryParam(SEARCH_TERM_URL_PARAM) String searchTerm,
                                      @PathParam("siteUrlStub") String siteUrlStub,
                                      @PathParam("pageUrlStub") String pageUrlStub)
      throws InvalidTypeException, TalsatraException, ScriptException, JaxbConversionException {

    // Everything runs inside the metrics wrapper, so resolving the page and the record type is
    // timed as well.
    final UserResponseTimeMetricsGathererWrapper.UserResponseTimeMetricsGathererFunction<TypedValue> urtMetricsGathererFunction =
        (metricsCollector, metadata) -> {
          // The page's object UUID is taken as the record type UUID.
          String recordTypeUuid = getSitePageFromPageUrlStub(siteUrlStub, pageUrlStub).getObjectUuid();
          String recordUrlStub = getRecordTypeUrlStub(recordTypeUuid);
          // urt metrics
          metadata.setRecordTypeUrlStub(recordUrlStub);

          // Reevaluation points at the record type route using the stub just resolved.
          String reevalUri = getSiteRecordTypeReevaluationUri(siteUrlStub, pageUrlStub, recordUrlStub);
          // Passes true so application links in the list are rewritten to this site's page.
          return getRecordTypeListUi(clientState, httpHeaders, sailXrayLoggingData, siteUrlStub,
              pageUrlStub, recordUrlStub, searchTerm, reevalUri, true, metricsCollector);
        };

    // Starts without a record type stub; the lambda sets it once resolved.
    RecordResponseTimeMetadata recordResponseTimeMetadata = new RecordResponseTimeMetadata();
    return urtMetricsGathererWrapper.wrapForGetRecordList(urtMetricsGathererFunction, recordResponseTimeMetadata);
  }

  /**
   * Looks up the record type summary inside a debug span, which is only created when a trace is
   * active, and turns missing privileges or a missing type into a runtime not-found error.
   */
  private String getRecordTypeUrlStub(String recordTypeUuid) {
    try (final CloseableSpan span = TracingHelper.createDebugCloseableSpanIfParent(
        "SiteRestService#getRecordTypeUrlStub",
        TracingContext.RECORDS.getConfigName())) {
      return recordTypeService.get(recordTypeUuid, RecordTypeView.Summary).getUrlStub();
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      throw new TalsatraRuntimeException(e, ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES, recordTypeUuid);
    }
  }

  /**
   * Record type list when the record type stub is already in the URL, so no lookup by the page's
   * object is needed.
   */
  @Path("{siteUrlStub}/pages/{pageUrlStub}/recordType/{recordTypeUrlStub}")
  @GET
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getRecordTypeListWithUrlStub(@Context ClientState clientState,
                                                 @Context HttpHeaders httpHeaders,
                                                 @Context SailXrayLoggingData sailXrayLoggingData,
                                                 @QueryParam(SEARCH_TERM_URL_PARAM) String searchTerm,
                                                 @PathParam("siteUrlStub") String siteUrlStub,
                                                 @PathParam("pageUrlStub") String pageUrlStub,
                                                 @PathParam("recordTypeUrlStub") String recordTypeUrlStub)
      throws InvalidTypeException, TalsatraException, ScriptException, JaxbConversionException {

    final UserResponseTimeMetricsGathererWrapper.UserResponseTimeMetricsGathererFunction<TypedValue> urtMetricsGathererFunction =
        (metricsCollector, metadata) -> {
          String reevalUri = getSiteRecordTypeReevaluationUri(siteUrlStub, pageUrlStub, recordTypeUrlStub);
          // Passes false, so application links in the list are not rewritten to this site's page.
          return getRecordTypeListUi(clientState, httpHeaders, sailXrayLoggingData, siteUrlStub,
              pageUrlStub, recordTypeUrlStub, searchTerm, reevalUri, false, metricsCollector);
        };

    // The metadata carries the record type stub from the start.
    RecordResponseTimeMetadata recordResponseTimeMetadata = new RecordResponseTimeMetadata(recordTypeUrlStub);
    return urtMetricsGathererWrapper.wrapForGetRecordList(urtMetricsGathererFunction, recordResponseTimeMetadata);
  }

  /**
   * Reevaluates a record type list with the posted UI config, under response time metrics.
   */
  @Path("{siteUrlStub}/pages/{pageUrlStub}/recordType/{recordTypeUrlStub}")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  @POST
  public TypedValue reevaluateRecordTypeList(TypedValue uiConfigTv,
                                             @Context ClientState clientState,
                                             @Context HttpHeaders httpHeaders,
                                             @Context SailXrayLoggingData sailXrayLoggingData,
                                             @PathParam("siteUrlStub") String siteUrlStub,
                                             @PathParam("pageUrlStub") String pageUrlStub,
                                             @PathParam("recordTypeUrlStub") String recordTypeUrlStub)
      throws ScriptException, JaxbConversionException, TalsatraException {

    final UserResponseTimeMetricsGathererWrapper.UserResponseTimeMetricsGathererFunction<TypedValue> urtMetricsGathererFunction =
        (metricsCollector, metadata) -> {
          // Tempo sites keep the application's own link template; other sites have links rewritten
          // to their page.
          final boolean overrideApplicationUriTemplate = !SitesClientState.isTempoSite(siteUrlStub);
          return reevaluateRecordTypeListUi(uiConfigTv, clientState, httpHeaders, sailXrayLoggingData, siteUrlStub,
              pageUrlStub, recordTypeUrlStub, overrideApplicationUriTemplate, metricsCollector);
        };
    RecordResponseTimeMetadata recordResponseTimeMetadata = new RecordResponseTimeMetadata(recordTypeUrlStub);
    return urtMetricsGathererWrapper.wrapForGetRecordList(urtMetricsGathererFunction, recordResponseTimeMetadata);
  }

  /**
   * Record view without a page path; forwards with an empty path.
   */
  @Path("{siteUrlStub}/record/{opaqueRecordReference:.*}/view/{viewUrlStub:.*}")
  @GET
  @Produces({"application/atom+xml", "application/atom+json"})
  public CompositeAbderaFeed getRecordView(@Context UserAgent userAgent,
                                           @Context HttpHeaders httpHeaders,
                                           @Context ClientState clientState,
                                           @Context SailXrayLoggingData sailXrayLoggingData,
                                           @PathParam("siteUrlStub") String siteUrlStub,
                                           @PathParam("opaqueRecordReference") String opaqueRecordReference,
                                           @PathParam("viewUrlStub") String viewUrlStub) throws Exception {
    return getRecordView(userAgent, httpHeaders, clientState, sailXrayLoggingData, siteUrlStub, "",
        opaqueRecordReference, viewUrlStub);
  }

  /**
   * Returns a record view as an Atom feed after turning the opaque record reference into a real
   * one and checking access to the news and related actions views.
   */
  @Path("{siteUrlStub}/page/{pageUrlPath}/record/{opaqueRecordReference:.*}/view/{viewUrlStub:.*}")
  @GET
  @Produces({"application/atom+xml", "application/atom+json"})
  public CompositeAbderaFeed getRecordView(@Context UserAgent userAgent,
                                           @Context HttpHeaders httpHeaders,
                                           @Context ClientState clientState,
                                           @Context SailXrayLoggingData sailXrayLoggingData,
                                           @PathParam("siteUrlStub") String siteUrlStub,
                                           @PathParam("pageUrlPath") String pageUrlPath,
                                           @PathParam("opaqueRecordReference") String opaqueRecordReference,
                                           @PathParam("viewUrlStub") String viewUrlStub) throws Exception {
    final UserResponseTimeMetricsGathererWrapper.UserResponseTimeMetricsGathererFunction<CompositeAbderaFeed> getRecordViewFunction =
        (metricsCollector, metadata) -> {
          // A reference that fails to decode for any reason is reported as a record not found or
          // not permitted.
          RecordReferenceRef recordReference;
          try {
            recordReference = opaqueUrlBuilder.makeRecordReferenceTransparent(opaqueRecordReference);
          } catch (Exception e) {
            throw new TalsatraPrivilegeNotFoundException(e, ErrorCode.RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
          }

          // Looks up the site here, so a missing site fails before the page path is used.
          final boolean showRecordNews = shouldSiteShowRecordNews(siteUrlStub);
          final boolean isNewsView = NEWS.equals(viewUrlStub);

          // The news view is refused outright on sites that do not show record news.
          if (isNewsView && !showRecordNews) {
            throw new TalsatraPrivilegeNotFoundException(ErrorCode.RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
          }

          // Counts legacy path usage as a record link before resolving the page width.
          UrlPath urlPath = getUrlPathAndLogSourceMetrics(
                  pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.RECORD_LINK);
          PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
          final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
                  urlPath.getGroupStub(), urlPath.getPageStub(), showRecordNews, pageWidth);

          // The record type id is cast to Long, so the reference must carry a numeric record type
          // id.
          Long recordTypeId = (Long) recordReference.getRecordTypeRef().getId();
          boolean isRelatedActionsView = RELATED_ACTIONS.equals(viewUrlStub);
          RecordTypeWithDetailViewCfgs recordType;
          // Only the related actions view loads the record type with its related actions; every
          // other view loads it with detail view configs only.
          if (isRelatedActionsView) {
            // Fetch recordType with related actions for the related actions view
            recordType = (RecordTypeWithDetailViewCfgs) recordTypeService.get(recordTypeId,
                RecordTypeView.WithRelatedActionsAndDetailViewConfigs);
          } else {
            recordType = (RecordTypeWithDetailViewCfgs) recordTypeService.get(recordTypeId,
                RecordTypeView.WithDetailViewConfigs);
          }

          // Resolves the record id from its string form against the loaded record type.
          RecordIdWithDetailViewCfgs recordId = new RecordIdWithDetailViewCfgs(
              recordService.getRecordId(recordReference.getRecordInstanceIdStr(), recordType));

          // Reject requests for hidden news or related actions views
          validateRecordViewRequest(httpHeaders, opaqueRecordReference, viewUrlStub, recordType);

          // urt metrics
          metadata.setRecordTypeUrlStub(recordType.getUrlStub());
          // Opaque id used in the update URI and passed to the delegate.
          String opaqueRecordId = recordDelegate.getOpaqueRecordId(recordId);

          // Changes the update URI on the client state's URI info, so reevaluations of this view
          // post to the record view route for this site and page.
          ExtendedUriInfo redirectedUriInfo = effectiveClientState.getUriInfo();
          redirectedUriInfo.setUpdateUri(getSiteRecordViewReevaluationUri(siteUrlStub,
                  urlPath.getGroupStub(), urlPath.getPageStub(),
                  recordType.getUrlStub(), opaqueRecordId, viewUrlStub));
          return recordDelegate.getRecordViewById(userAgent, httpHeaders, recordId, opaqueRecordId, sailXrayLoggingData,
              viewUrlStub, effectiveClientState, true,
              metricsCollector, metadata);
        };

    // Record type stub is unknown until the reference is decoded, so it starts as null.
    RecordResponseTimeMetadata recordResponseTimeMetadata = new RecordResponseTimeMetadata(null, viewUrlStub);

    return urtMetricsGathererWrapper.wrapGetRecordViewAsAbderaFeed(getRecordViewFunction, recordResponseTimeMetadata);
  }

  /**
   * Throws when the requested view is one the record type hides: news always, related actions only
   * when the referer shows the user opened that view directly.
   */
  private void validateRecordViewRequest(HttpHeaders httpHeaders,
                                         String opaqueRecordReference,
                                         String viewUrlStub,
                                         ReadOnlyRecordTypeSummary recordType) {
    // A hidden news view is rejected however it was reached, after its metric is recorded.
    if (NEWS.equals(viewUrlStub) && recordType.getHideNewsView()) {
      ProductMetricsAggregatedDataCollector.recordData(HIDDEN_NEWS_VIEW_DIRECT_ACCESS_METRIC_KEY);
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.RECORD_CANNOT_ACCESS_DASHBOARD);
    }
    // A hidden related actions view is only rejected when the referer matches; reaching it any
    // other way is allowed.
    if (RELATED_ACTIONS.equals(viewUrlStub) && recordType.getHideRelatedActionsView() &&
        userIsRequestingRelatedActionsViewDirectly(httpHeaders, opaqueRecordReference)) {
      ProductMetricsAggregatedDataCollector.recordData(HIDDEN_RELATED_ACTIONS_VIEW_DIRECT_ACCESS_METRIC_KEY);
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.RECORD_CANNOT_ACCESS_DASHBOARD);
    }
  }

  /**
   * True when any Referer header value is a URL ending in the related actions view of this record,
   * under either the records item route or the record route, with an optional trailing slash.
   */
  private boolean userIsRequestingRelatedActionsViewDirectly(HttpHeaders httpHeaders, String opaqueRecordReference) {
    List<String> refererHeaderList = httpHeaders.getRequestHeader("Referer");
    // A missing Referer header makes the result false.
    Stream<String> refererHeaders = refererHeaderList == null ? null : refererHeaderList.stream();
    // For example, for reference abc the value ".../sites/ops/record/abc/view/actions/" matches,
    // while one ending in "/view/summary" does not; the reference text goes into the pattern as
    // is.
    Pattern urlPattern = Pattern.compile(".*/(" + Constants.MenuItem.RECORDS.getSuffix() + "/item" + "|" + "record" + ")/" + opaqueRecordReference + "/view/actions/?$");
    return refererHeaders != null && refererHeaders.anyMatch(x -> urlPattern.matcher(x).matches());
  }

  /**
   * Record view reevaluation without a page path; forwards with an empty path.
   */
  @Path("{siteUrlStub}/recordType/{recordTypeUrlStub}/record/{opaqueRecordId}/view/{viewUrlStub:.*}")
  @POST
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateRecordView(@Context ClientState clientState,
                                         @Context HttpHeaders httpHeaders,
                                         @Context SailXrayLoggingData sailXrayLoggingData,
                                         @PathParam("siteUrlStub") String siteUrlStub,
                                         @PathParam("recordTypeUrlStub") String recordTypeUrlStub,
                                         @PathParam("opaqueRecordId") String opaqueRecordId,
                                         @PathParam("viewUrlStub") String viewUrlStub,
                                         TypedValue ui) throws Exception {
    return reevaluateRecordView(clientState, httpHeaders, sailXrayLoggingData, siteUrlStub, "", recordTypeUrlStub,
        opaqueRecordId, viewUrlStub, ui);
  }

  /**
   * Reevaluates a record view with the posted UI under response time metrics, inside a feature
   * context opened for this method.
   */
  @Path("{siteUrlStub}/page/{pageUrlPath}/recordType/{recordTypeUrlStub}/record/{opaqueRecordId}/view/{viewUrlStub:.*}")
  @POST
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue reevaluateRecordView(@Context ClientState clientState,
                                         @Context HttpHeaders httpHeaders,
                                         @Context SailXrayLoggingData sailXrayLoggingData,
                                         @PathParam("siteUrlStub") String siteUrlStub,
                                         @PathParam("pageUrlPath") String pageUrlPath,
                                         @PathParam("recordTypeUrlStub") String recordTypeUrlStub,
                                         @PathParam("opaqueRecordId") String opaqueRecordId,
                                         @PathParam("viewUrlStub") String viewUrlStub,
                                         TypedValue ui) throws Exception {
    // Must be paired with endMethod, which the finally block below calls however the call ends.
    FeatureContext.beginMethod(SiteRestService.class, "reevaluateRecordView");
    final UserResponseTimeMetricsGathererWrapper.UserResponseTimeMetricsGathererFunction<TypedValue> reevaluateRecordViewFunction =
        (metricsCollector, metadata) -> {
          UrlPath urlPath = getUrlPathAndLogSourceMetrics(
                  pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.RECORD_LINK);
          PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
          final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
                  urlPath.getGroupStub(), urlPath.getPageStub(), pageWidth);

          // The delegate receives the record type stub and opaque id from the URL, so no lookup of
          // the record type happens here.
          return recordDelegate.reevaluateRecordView(httpHeaders, sailXrayLoggingData, recordTypeUrlStub, opaqueRecordId,
              viewUrlStub, ui, effectiveClientState, metricsCollector, metadata);

        };
    // Both the record type and view stubs are known from the URL, so the metadata starts with
    // both.
    RecordResponseTimeMetadata recordResponseTimeMetadata = new RecordResponseTimeMetadata(recordTypeUrlStub, viewUrlStub);
    try {
      return urtMetricsGathererWrapper.wrapGetRecordViewAsTypedValue(reevaluateRecordViewFunction, recordResponseTimeMetadata);
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Left navigation of a record view outside any site; forwards with a null site stub.
   */
  @Path("/record/{opaqueRecordReference}/view/{viewUrlStub:.*}")
  @GET
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getRecordViewLeftNav(@Context ClientState clientState,
                                         @Context ServiceContext sc,
                                         @PathParam("opaqueRecordReference") String opaqueRecordReference,
                                         @PathParam("viewUrlStub") String viewUrlStub)
      throws Exception {
    return getRecordViewLeftNavForSite(clientState, sc, opaqueRecordReference, null, viewUrlStub);
  }

  /**
   * Builds the left navigation for a record view by evaluating a SAIL rule with the record type
   * stub, the record instance id and the current view stub.
   */
  @Path("{siteUrlStub}/record/{opaqueRecordReference}/view/{viewUrlStub:.*}/views")
  @GET
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getRecordViewLeftNavForSite(@Context ClientState clientState,
                                                @Context ServiceContext sc,
                                                @PathParam("opaqueRecordReference") String opaqueRecordReference,
                                                @PathParam("siteUrlStub") String siteUrlStub,
                                                @PathParam("viewUrlStub") String viewUrlStub)
      throws Exception {
    // Record news stays off unless a non-empty site stub names a site that shows it.
    boolean showRecordNews = false;
    if (StringUtils.isNotEmpty(siteUrlStub)) {
      showRecordNews = shouldSiteShowRecordNews(siteUrlStub);
    }
    // A null site stub, as passed by getRecordViewLeftNav, skips the page lookup and uses the
    // standard width.
    PageWidth pageWidth = siteUrlStub != null ? getSitePageWidth(siteUrlStub, new UrlPath("")) : PageWidth.STANDARD;
    ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            null, showRecordNews, pageWidth);
    // The rule sees the site-specific client state through the bindings added here.
    TalsatraBindings bindings = UiSource.addClientStateBindings(new TalsatraBindings(), (SailClientState) effectiveClientState);
    TalsatraScriptContext scriptContext =
        TalsatraScriptContextBuilder.init().bindings(bindings).buildTop();
    // The script context needs the request's service context for evaluation.
    scriptContext.setServiceContext(sc);
    // Unlike getRecordView, a decoding failure here propagates as is.
    RecordReferenceRef recordReference = opaqueUrlBuilder.makeRecordReferenceTransparent(opaqueRecordReference);
    Long recordTypeId = (Long) recordReference.getRecordTypeRef().getId();

    RecordTypeWithDetailViewCfgs recordType = (RecordTypeWithDetailViewCfgs) recordTypeService.get(recordTypeId,
        RecordTypeView.WithDetailViewConfigs);
    String recordTypeUrlStub = recordType.getUrlStub();

    // The id's form depends on how the record type is backed; see getRecordInstanceIdExpression.
    String recordInstanceIdExpression = getRecordInstanceIdExpression(recordType, recordReference);
    // With no view stub, the first detail view config is used as the current view, so the record
    // type must have at least one.
    String currentViewUrlStub = Strings.isNullOrEmpty(viewUrlStub) ?
        recordType.getDetailViewCfgs().get(0).getUrlStub() :
        viewUrlStub;

    // Get the sail rule for the left nav view
    String leftNavSailRule = "a!sitesRecordViewLeftNav(  recordTypeUrlStub: "
        + ConvertToTalsatraExpression.of(Type.STRING.valueOf(recordTypeUrlStub))
        + ",  recordInstanceId: " + recordInstanceIdExpression + ",  currentDashboardUrlStub: "
        + ConvertToTalsatraExpression.of(Type.STRING.valueOf(currentViewUrlStub)) + ")";

    // Turn into a core Expression
    Expression leftNavSailExpr = Expression.fromDisplayForm(leftNavSailRule);

    // Evaluate that Expression to a TypedValue
    return sailApplicationUiService.evaluate(leftNavSailExpr, scriptContext);
  }

  /**
   * Always fails with a start process link error; only the routes with a process model id start a
   * process.
   */
  @Path("{siteUrlStub}/startProcess")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  @POST
  public ConditionalTypedValueResponse startProcessFromOpaqueIdNoPage() {
    throw new TalsatraRuntimeException(ErrorCode.START_PROCESS_LINK_PROCESS_ERROR);
  }

  /**
   * Always fails with a start process link error, like the route without a page.
   */
  @Path("{siteUrlStub}/page/{pageUrlStub}/startProcess")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  @POST
  public ConditionalTypedValueResponse startProcessFromOpaqueId() {
    throw new TalsatraRuntimeException(ErrorCode.START_PROCESS_LINK_PROCESS_ERROR);
  }

  /**
   * Starts a process by opaque id without a page path; forwards with an empty path.
   */
  @Path("{siteUrlStub}/startProcess/{processModelOpaqueId}")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  @POST
  public ConditionalTypedValueResponse startProcessFromOpaqueId(@Context ProcessDesignService pds,
                                                                @Context TypeService ts,
                                                                @Context HttpHeaders httpHeaders,
                                                                @Context Features clientFeatures,
                                                                @Context ClientState clientState,
                                                                @PathParam("siteUrlStub") String siteUrlStub,
                                                                @PathParam("processModelOpaqueId") String opaqueId,
                                                                @QueryParam("cacheKey") String cacheKey) {
    return startProcessFromOpaqueId(pds, ts, httpHeaders, clientFeatures, clientState, siteUrlStub, "", opaqueId,
            cacheKey);
  }

  /**
   * Starts the process named by the opaque id, with the client state built from the page path and
   * the cache key passed through.
   */
  @Path("{siteUrlStub}/page/{pageUrlPath}/startProcess/{processModelOpaqueId}")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  @POST
  public ConditionalTypedValueResponse startProcessFromOpaqueId(@Context ProcessDesignService pds,
                                                                @Context TypeService ts,
                                                                @Context HttpHeaders httpHeaders,
                                                                @Context Features clientFeatures,
                                                                @Context ClientState clientState,
                                                                @PathParam("siteUrlStub") String siteUrlStub,
                                                                @PathParam("pageUrlPath") String pageUrlPath,
                                                                @PathParam("processModelOpaqueId") String opaqueId,
                                                                @QueryParam("cacheKey") String cacheKey) {
    UrlPath urlPath = getUrlPathAndLogSourceMetrics(
            pageUrlPath, SiteLegacyDataUrlUsageMetricsCollector.Source.START_PROCESS_LINK);
    PageWidth pageWidth = getSitePageWidth(siteUrlStub, urlPath);
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub,
            urlPath.getGroupStub(), urlPath.getPageStub(), pageWidth);
    // Invalidates record UI builder data for the user before the process starts.
    recordUiBuilderFactory.invalidateForUser();
    return startFormDelegate.startProcess(pds, ts, httpHeaders, clientFeatures, effectiveClientState,
        opaqueId, cacheKey, siteXrayConfig.isXrayCapable(clientState));

  }

  /**
   * Builds a record type list through the SAIL application mapped to the record list type, with
   * the view chosen by the search term and reevaluation pointed at the given URI.
   */
  private TypedValue getRecordTypeListUi(ClientState clientState,
                                         HttpHeaders httpHeaders,
                                         SailXrayLoggingData sailXrayLoggingData,
                                         String siteUrlStub,
                                         String pageUrlStub,
                                         String urlStub,
                                         String searchTerm,
                                         String reevalUri,
                                         boolean overrideApplicationUriTemplate,
                                         MetricsCollector metricsCollector)
      throws UnsupportedEncodingException, ObjectNotFoundException {
    FormFormats format = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(httpHeaders), FormFormats.NORMAL);
    // May throw UnsupportedEncodingException from decoding the search term.
    final Map<String, Object> applicationFields = getRecordTypeApplicationFields(siteUrlStub, pageUrlStub, urlStub,
        searchTerm);

    // Every list view is written to the usage audit log against the top-level page.
    SitesUsageAuditLogger.logUsageForTopLevelPage(SitesUsageAuditLogger.Action.VIEW_RECORD_LIST, siteUrlStub, pageUrlStub);

    LegacySailApplicationFacade legacySailApplicationFacade = sailApplicationMappingService
        .getSailApplicationFacadeByTypeAndApplicationFields(
            RecordInstanceListIdentifierConstants.QNAME,
            applicationFields);

    // Outside tempo sites, point application links at this site's page
    if (overrideApplicationUriTemplate) {
      // Links from the list resolve to this site page's view routes.
      UriTemplate overrideUriTemplate = getSiteRecordTypeOverrideUriTemplate(siteUrlStub, pageUrlStub);
      legacySailApplicationFacade.overrideApplicationUriTemplate(
          overrideUriTemplate);
    }

    // Reevaluation goes to the URI passed by the caller.
    legacySailApplicationFacade.overrideReevaluationUrl(reevalUri);
    // The page stub alone forms the path for width lookup; an unresolvable page falls back to
    // standard.
    PageWidth pageWidth = getSitePageWidth(siteUrlStub, new UrlPath(pageUrlStub));
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);
    // Set on the facade as well as passed to evaluateUi, so the facade and the evaluation use the
    // same site-specific state.
    legacySailApplicationFacade.overrideClientState(effectiveClientState);

    return sailApplicationUiService.evaluateUi(legacySailApplicationFacade,
        null, sailXrayLoggingData, format, effectiveClientState,
        metricsCollector);
  }

  /**
   * Reevaluates a posted record list UI; the reevaluation URI is rebuilt from the stubs rather
   * than taken from the caller.
   */
  private TypedValue reevaluateRecordTypeListUi(TypedValue uiConfigTv,
                                                ClientState clientState,
                                                HttpHeaders httpHeaders,
                                                SailXrayLoggingData sailXrayLoggingData,
                                                String siteUrlStub,
                                                String pageUrlStub,
                                                String recordTypeUrlStub,
                                                boolean overrideApplicationUriTemplate,
                                                MetricsCollector metricsCollector) {
    PageWidth pageWidth = getSitePageWidth(siteUrlStub, new UrlPath(pageUrlStub));
    final ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, pageWidth);

    FormFormats format = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(httpHeaders), FormFormats.NORMAL);
    // A null template leaves the application's own links in place.
    UriTemplate overrideUriTemplate = overrideApplicationUriTemplate ?
        getSiteRecordTypeOverrideUriTemplate(siteUrlStub, pageUrlStub) :
        null;
    String reEvalUrl = getSiteRecordTypeReevaluationUri(siteUrlStub, pageUrlStub, recordTypeUrlStub);

    return sailApplicationUiService.evaluateUi(uiConfigTv,
        sailXrayLoggingData, format,
        clientState, overrideUriTemplate, reEvalUrl,
        effectiveClientState, metricsCollector);
  }

  /**
   * Renders the record instance id as expression text for the left navigation rule: a string
   * literal for expression-backed types, a cast to Process for process-backed types, and a
   * double-quoted string for any other type.
   */
  private String getRecordInstanceIdExpression(RecordTypeSummary recordType, RecordReferenceRef recordReference) {
    RecordTypeType recordTypeType = recordType.getType();
    String asString = recordReference.getRecordInstanceIdStr();
    switch (recordTypeType) {
      case ExpressionBacked:
        // Converted through the expression converter as a string value.
        return ConvertToTalsatraExpression.of(Type.STRING.valueOf(asString));
      // Process-backed ids are cast to the Process type
      case ProcessBacked:
        // The raw id text is inserted unquoted into the cast, so it must be valid expression text;
        // for id 123 this yields a cast of 123 to the Process type.
        return "fn!cast(\'type!{http://www.talsatra.com/ae/types/2009}Process\', " + asString + ")";
      default:
        // For example id ab"c becomes "ab""c".
        return '"' + escapeQuotes(asString) + '"';
    }
  }

  /**
   * Doubles each double quote, the escaping used for the quoted string above.
   */
  private String escapeQuotes(String asString) {
    return asString.replaceAll("\"", "\"\"");
  }

  /**
   * Looks the site up by stub, so a missing or forbidden site throws the site-not-found error
   * instead of returning false.
   */
  @VisibleForTesting
  public boolean shouldSiteShowRecordNews(String siteUrlStub) throws ObjectNotFoundException, ScriptException {
    return getSite(siteUrlStub).getShowRecordNews();
  }

  /**
   * Loads the site with its template view; a privilege failure, an illegal argument and a missing
   * site all raise the same not-found error, so callers cannot tell them apart.
   */
  private Site getSite(String siteUrlStub) throws ScriptException, ObjectNotFoundException {
    final Site site;
    try {
      site = siteReadService.findByUrlStub(siteUrlStub, SiteDao.View.Template);
    } catch (InsufficientPrivilegesException | IllegalArgumentException e) {
      throw new TalsatraPrivilegeNotFoundException(e, ErrorCode.SITE_NOT_FOUND_INSUFFICIENT_PRIVILEGES, siteUrlStub);
    }
    if (site == null) {
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.SITE_NOT_FOUND_INSUFFICIENT_PRIVILEGES, siteUrlStub);
    }
    return site;
  }

  /**
   * Resolves a page stub to the last page of its path, returning whatever PageUtils gives without
   * the null check getLastPageInPages adds.
   */
  private SitePage getSitePageFromPageUrlStub(String siteUrlStub, String pageUrlStub)
      throws ObjectNotFoundException, ScriptException {
    List<SitePage> pagesInPath = getSitePage(siteUrlStub, new UrlPath(pageUrlStub));
    return PageUtils.getLastPageInPath(pagesInPath);
  }

  /**
   * Looks the site up first, so a bad site stub fails before any page lookup.
   */
  private List<SitePage> getSitePage(String siteUrlStub, UrlPath urlPath)
      throws ObjectNotFoundException, ScriptException {
    Site site = getSite(siteUrlStub);
    return getSitePage(site, urlPath);
  }

  /**
   * Finds the pages along the path inside a tracing span, throwing an invalid page error when no
   * page matches.
   */
  private List<SitePage> getSitePage(Site site, UrlPath urlPath) {
    try (CloseableSpan ignored = TracingHelper.createCloseableSpan("SiteRestService#getSitePage")) {
      List<SitePage> pagesInPath = SiteReadServiceUtils.findSitePagesFromUrlPath(site, urlPath);
      if (pagesInPath.isEmpty()) {
        throw new TalsatraPrivilegeNotFoundException(ErrorCode.SITE_INVALID_PAGE_ERROR);
      }
      return pagesInPath;
    }
  }

  /**
   * Like PageUtils.getLastPageInPath, but a null result becomes an invalid page error.
   */
  private static SitePage getLastPageInPages(List<SitePage> sitePages) {
    SitePage lastPageInPath = PageUtils.getLastPageInPath(sitePages);
    if (lastPageInPath == null) {
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.SITE_INVALID_PAGE_ERROR);
    }
    return lastPageInPath;
  }

  /**
   * Like PageUtils.getFirstPageInPath, but a null result becomes an invalid page error.
   */
  private static SitePage getFirstPageInPages(List<SitePage> sitePages) {
    SitePage firstPageInPath = PageUtils.getFirstPageInPath(sitePages);
    if (firstPageInPath == null) {
      throw new TalsatraPrivilegeNotFoundException(ErrorCode.SITE_INVALID_PAGE_ERROR);
    }
    return firstPageInPath;
  }

  /**
   * Resolves the width of the page at the path for the client state; it never throws for an
   * unknown site or page.
   */
  private PageWidth getSitePageWidth(String siteUrlStub, UrlPath urlPath) {
    SitePage sitePage = null;
    // Falls back to STANDARD when there is no path or the page cannot be resolved
    if (!urlPath.hasNoPaths()) {
      try {
        // Any exception here, including site-not-found, is dropped, leaving the page null and the
        // fallback below in effect.
        List<SitePage> pagesInPath = getSitePage(siteUrlStub, urlPath);
        sitePage = PageUtils.getLastPageInPath(pagesInPath);
      } catch (Exception e) {
      }
    }
    if (sitePage == null) {
      // The warning names the group, page and site stubs so a failed lookup can be traced.
      LOG.warn(String.format("Page with groupStub: \"%s\", pageStub: \"%s\" in Site URL \"%s\" does not exist or user does not "
                      + "have permission to see it. Defaulting site page width to \"STANDARD\"", urlPath.getGroupStub(),
              urlPath.getPageStub(), siteUrlStub));
      return PageWidth.STANDARD;
    }
    return sitePage.getPageWidth();
  }

  /**
   * Rebuilds the group and page stubs from resolved pages: [group "hr", page "forms"] gives ("hr",
   * "forms"); [group "hr"] gives ("hr", ""); [page "home"] gives ("", "home"); an empty list
   * throws.
   */
  public static UrlPath getUrlPathFromSitePagesInPath(List<SitePage> pagesInPath) {
    SitePage firstPageInPath = getFirstPageInPages(pagesInPath);
    SitePage lastPageInPath = getLastPageInPages(pagesInPath);
    // Only a two-element path starting at a group and ending at a page fills both stubs; two
    // groups fall to the next branch.
    if (pagesInPath.size() == 2 && firstPageInPath.isGroup() && !lastPageInPath.isGroup()) {
      return new UrlPath(firstPageInPath.getUrlStub(), lastPageInPath.getUrlStub());
    } else if (firstPageInPath.isGroup()) {
      // if the first page in the path is a group but not the last page then we did not get a
      // pageUrlStub from the UrlPath, so fall back to empty string
      return new UrlPath(firstPageInPath.getUrlStub(), "");
    }
    // otherwise it's been a single page, so set that as a pageUrlStub
    return new UrlPath("", firstPageInPath.getUrlStub());
  }

  /**
   * The page's object UUID is taken as the UI container UUID; missing privileges or a missing
   * container become a runtime not-found error.
   */
  private UiContainer getUiContainer(SitePage sitePage) {
    String uiContainerUuid = sitePage.getObjectUuid();
    try {
      return uiContainerService.get(uiContainerUuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      throw new TalsatraRuntimeException(e, ErrorCode.UI_CONTAINER_NOT_FOUND_INSUFFICIENT_PRIVILEGES, uiContainerUuid);
    }
  }

  /**
   * Returns the interface UUID to evaluate for a page, checking that a non-tempo interface exists
   * by asking for its current version.
   */
  private String getInterfaceUuid(SitePage sitePage) {
    String interfaceUuid = sitePage.getObjectUuid();

    // Null or empty object UUIDs map to the empty site body rule without any existence check.
    if (Strings.isNullOrEmpty(interfaceUuid)) {
      return EMPTY_SITE_BODY_UUID;
    }

    // Only the call's exceptions matter; the returned version is not used.
    if (!TEMPO_RULES.contains(interfaceUuid)) {
      try {
        ContentService cs = legacyServiceProvider.getContentService();
        cs.getVersion(interfaceUuid, ContentConstants.VERSION_CURRENT);
      } catch (PrivilegeException e) {
        // Missing privileges are left to the interface evaluation to handle
      } catch (InvalidVersionException | InvalidContentException ve) {
        // The interface does not exist by uuid
        throw new TalsatraRuntimeException(ve, ErrorCode.INTERFACE_NOT_FOUND, interfaceUuid);
      }
    }

    return interfaceUuid;
  }

  /**
   * Returns the process model id for the page's object UUID; privilege and invalid model failures
   * become a runtime error.
   */
  private Long getProcessModelId(ProcessDesignService pds, SitePage sitePage) {
    String pmUuid = sitePage.getObjectUuid();
    try {
      return pds.getProcessModelIdByUuid(pmUuid);
    } catch (PrivilegeException | InvalidProcessModelException e) {
      throw new TalsatraRuntimeException(e, ErrorCode.SITE_PROCESS_MODEL_INSUFFICIENT_PRIVILEGES);
    }
  }

  /**
   * Builds the fields that select the record list application: its URL stub, the site and page
   * stubs, and a view with its data taken from the search term.
   */
  private Map<String, Object> getRecordTypeApplicationFields(String siteUrlStub,
      String pageUrlStub, String urlStub, String searchTerm) throws UnsupportedEncodingException {
    Map<String, Object> applicationFields = new HashMap<>();
    applicationFields.put("urlStub", urlStub);
    applicationFields.put("siteUrlStub", siteUrlStub);
    applicationFields.put("pageUrlStub", pageUrlStub);

    // A null or empty term is left as is; for example "a%20b" decodes to "a b" and sets view
    // "search" with viewData "a b", while no term sets view "view" with viewData "all".
    String decodedSearchTerm = Strings.isNullOrEmpty(searchTerm) ?
        searchTerm :
        URLDecoder.decode(searchTerm, "UTF-8");
    if (!Strings.isNullOrEmpty(decodedSearchTerm)) {
      applicationFields.put("view", "search");
      applicationFields.put("viewData", decodedSearchTerm);
    } else {
      applicationFields.put("view", "view");
      applicationFields.put("viewData", "all");
    }

    return applicationFields;
  }

  /**
   * Only the urlStub field is set, so the nav application is found by the site stub plus "/nav".
   */
  private Map<String, Object> getSiteApplicationFieldsForNavRequest(String siteUrlStub) {
    Map<String, Object> applicationFields = new HashMap<>();
    applicationFields.put("urlStub", siteUrlStub + "/nav");
    return applicationFields;
  }

  /**
   * Reevaluation URI for a record type list on a site page, from the shared record type site
   * template.
   */
  private String getSiteRecordTypeReevaluationUri(String siteUrlStub, String pageUrlStub, String recordTypeUrlStub) {
    return RECORD_TYPE_SITE_TEMPLATE.expand("urlStub", siteUrlStub,
        "pageUrlStub", pageUrlStub, "recordTypeUrlStub", recordTypeUrlStub);
  }

  /**
   * Builds a template from a string per request; for site "ops" and page "cases" it is
   * "sites/ops/page/cases/{view}/{viewData}", leaving view and viewData to the application.
   */
  private UriTemplate getSiteRecordTypeOverrideUriTemplate(String siteUrlStub, String pageUrlStub) {
    String uriOverrideUri = "sites/" + siteUrlStub + "/page/" + pageUrlStub + "/{view}/{viewData}";
    return uriTemplateFactory.build(uriOverrideUri);
  }

  /**
   * Reevaluation URI for the pages-route interface endpoints, from the site interface template.
   */
  private String getSiteInterfaceReevaluationUri(String siteUrlStub, String pageUrlStub) {
    return SITE_PAGE_TEMPLATE.expand("urlStub", siteUrlStub,
        "pageUrlStub", pageUrlStub);
  }

  /**
   * Joins the group and page stubs into one path and expands the navigation page template with it
   * and the site stub.
   */
  private String getPageReevaluationUri(String siteUrlStub, String groupUrlStub, String pageUrlStub) {
    String pageUrlPath = UrlPathUtils.createConcatenatedPath(groupUrlStub, pageUrlStub);
    return NAVIGATION_PAGE_APP_UI_TEMPLATE.expand(BASE_URL_STUB, siteUrlStub,
            PAGE_URL_PATH, pageUrlPath);
  }

  /**
   * Reevaluation URI for a record view, choosing the template by whether a page path exists.
   */
  private String getSiteRecordViewReevaluationUri(String siteUrlStub, String groupUrlStub, String pageUrlStub,  String recordTypeUrlStub,
      String opaqueRecordId, String viewUrlStub) {
    String pageUrlPath = UrlPathUtils.createConcatenatedPath(groupUrlStub, pageUrlStub);
    // An empty joined path selects the no-page template; otherwise the page template with the
    // joined path as pageUrlStub.
    UriTemplate uriTemplate = Strings.isNullOrEmpty(pageUrlPath) ? RECORD_VIEW_SITE_TEMPLATE : RECORD_VIEW_SITE_PAGE_TEMPLATE;
    return uriTemplate.expand(ImmutableMap.of("siteUrlStub", siteUrlStub,
        "pageUrlStub", pageUrlPath, "recordTypeUrlStub", recordTypeUrlStub, "opaqueRecordId", opaqueRecordId,
        "viewUrlStub", viewUrlStub));
  }
}
