/*
 * Serves the three JAX-RS bootstrap endpoints a client calls on startup: a deprecated Atom feed at
 * "tempo", a JSON session payload at "session", and a per-site payload at "site/{siteUrlStub}"
 * that is JSON or an Atom feed depending on the Accept header. Every endpoint first adds offline
 * headers when mobile offline is enabled. It then chains builder calls that draw on the injected
 * services and on the configuration captured at construction. URI templates always come from
 * getUriTemplateMap, which narrows the template set to what the client's declared features allow.
 * For feeds, those templates go either into the body or into response headers.
 */
package com.torneno.rest.bootstrap;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.talsatra.uri.UriTemplateProvider;
import com.torneno.abdera.FeedComposer;
import com.torneno.ag.ExtendedGroupService;
import com.torneno.ap2.DateTimeConfig;
import com.torneno.common.I18nUtils;
import com.torneno.common.clientstate.ClientState;
import com.torneno.common.clientstate.SitesClientState;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.common.i18n.LocaleConfig;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.core.expr.portable.cdt.SiteConstants;
import com.torneno.globalization.CalendarUtils;
import com.torneno.react.urlrewrite.ReactSitesDataUrls;
import com.torneno.resource.util.HttpResponseHeaderUtils;
import com.torneno.rest.shared.TypedValueMessageBodyReader;
import com.torneno.sail.FormFormats;
import com.torneno.sail.UiMediaType;
import com.torneno.sailapp.LegacySailApplicationFacade;
import com.torneno.sailapp.SailApplicationMappingService;
import com.torneno.sailapp.SailApplicationUiService;
import com.torneno.security.auth.UserAgent;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.ConfigurationProvider;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.Features;
import com.torneno.suite.cfg.MobileConfiguration;
import com.torneno.suite.cfg.TypefaceService;
import com.torneno.suiteapi.cfg.Configuration;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.urlrewrite.CustomLandingPagesFacade;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;
import com.torneno.uritemplates.UriTemplateMappings;
import com.torneno.uritemplates.UriTemplateScanner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

import org.apache.abdera.model.Feed;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Returns the bootstrap resources for Suite and Tempo configuration
 *
 */
@Path("/")
public class BootstrapRestService {
  @Autowired private ApplicationContext appContext;

  static final QName BRANDING_KEY = new QName("http://www.vendor.example/ae/types/2009", "branding");
  static final QName SITES_KEY = new QName("http://www.vendor.example/ae/types/2009", "sites");
  static final QName MAX_FILE_SIZE_KEY = new QName("http://www.vendor.example/ae/types/2009", "maxFileSize");
  static final QName USER_START_PAGE_KEY = new QName("http://www.vendor.example/ae/types/2009", "userStartPage");
  static final QName SITE_TEMPO_VISIBILITY_KEY = new QName("http://www.vendor.example/ae/types/2009", "siteTempoVisibility");
  static final QName TEMPO_USER_KEY = new QName("http://www.vendor.example/ae/types/2009", "tempoUser");
  static final QName TASKS_IN_SITE_VISIBILITY_KEY = new QName("http://www.vendor.example/ae/types/2009", "tasksInSiteVisibility");
  static final QName SITE_TASKS_DEFAULT_VIEW_KEY = new QName("http://www.vendor.example/ae/types/2009", "sitesTasksView");
  static final QName SITE_TASKS_OFFLINE_VIEW_KEY = new QName("http://www.vendor.example/ae/types/2009", "offlineTasksView");
  static final QName PROCESS_TASK_COUNT = new QName("http://www.vendor.example/ae/types/2009", "processTaskCount");
  static final QName CUSTOM_TYPEFACE = new QName("http://www.vendor.example/ae/types/2009", "customTypeface");

  private final FeedComposer feedComposer;
  private final BootstrapLinksProvider bootstrapLinksProvider;
  private final SiteReadService siteReadService;
  private final Configuration configuration;
  private final ServiceContextProvider serviceContextProvider;
  private final CustomLandingPagesFacade customLandingPagesFacade;
  private final UriTemplateScanner uriTemplateScanner;
  private final ExtendedGroupService groupService;
  private final TypeService typeService;
  private final SailApplicationUiService sailApplicationUiService;
  private final SailApplicationMappingService sailApplicationMappingService;
  private CustomBrandingService customBrandingService;
  private final TypefaceService typefaceService;

  /**
   * Only the first four dependencies are null-checked, and a null there fails construction with
   * NullPointerException. The rest are stored as given and would only fail when an endpoint uses
   * them. The configuration is read from its provider once here and the same instance serves every
   * request.
   */
  public BootstrapRestService(FeedComposer feedComposer, BootstrapLinksProvider bootstrapLinksProvider, SiteReadService siteReadService,
      CustomBrandingService customBrandingService, ServiceContextProvider serviceContextProvider,
      CustomLandingPagesFacade customLandingPagesFacade, UriTemplateScanner uriTemplateScanner, ExtendedGroupService groupService,
      TypeService typeService, ConfigurationProvider configurationProvider, SailApplicationUiService sailApplicationUiService,
      SailApplicationMappingService sailApplicationMappingService, TypefaceService typefaceService) {
    this.feedComposer = Preconditions.checkNotNull(feedComposer);
    this.bootstrapLinksProvider = Preconditions.checkNotNull(bootstrapLinksProvider);
    this.siteReadService = Preconditions.checkNotNull(siteReadService);
    this.serviceContextProvider = Preconditions.checkNotNull(serviceContextProvider);
    this.customLandingPagesFacade = customLandingPagesFacade;
    this.uriTemplateScanner = uriTemplateScanner;
    this.groupService = groupService;
    this.typeService = typeService;
    this.customBrandingService = customBrandingService;
    this.configuration = configurationProvider.get();
    this.sailApplicationUiService = sailApplicationUiService;
    this.sailApplicationMappingService = sailApplicationMappingService;
    this.typefaceService = typefaceService;
  }

  /**
   * Builds an Atom feed. URI templates are resolved before the other entries because, for clients
   * without body-template support, they are written as response headers, which must happen before
   * the returned feed is serialized.
   */
  @Path("tempo")
  @Deprecated
  @GET
  public Feed getDataForTempoBootstrap(@Context UserAgent userAgent, @Context Locale locale, @Context Features clientFeatures,
      @Context HttpServletResponse response) {
    addOfflineHeadersToResponse(response);

    BootstrapFeedBuilder feedBuilder = new BootstrapFeedBuilder(feedComposer);
    addUriTemplatesToFeedOrResponse(feedBuilder, clientFeatures, response);

    feedBuilder
      .addLinks(userAgent, locale, clientFeatures, configuration, bootstrapLinksProvider)
      .addDiscoverableSites(siteReadService)
      .addMaxFileSize(configuration)
      .addUserStartPage(serviceContextProvider, customLandingPagesFacade, uriTemplateScanner, typeService, configuration.getBaseUri(), clientFeatures)
      .addTempoUserFlag()
      .addSiteTasksView();

    return feedBuilder.build();
  }

  /**
   * Unlike the feed endpoints, the URI templates here always go into the JSON body, whatever the
   * client's body-template support. Both query parameters are passed through unchanged and are
   * null when absent.
   */
  @Path("session")
  @Produces("application/json")
  @GET
  public Response getSessionBootstrap(@Context UserAgent userAgent, @Context Locale locale, @Context Features clientFeatures,
      @Context UserService us, @Context HttpServletResponse response, @QueryParam("siteUrlStub") String siteUrlStub,
      @QueryParam("mobileSignin") String signinParameter) throws IOException {
    addOfflineHeadersToResponse(response);
    // Looks up the user record for the name in the current request's service context.
    User currentUser = us.getUser(serviceContextProvider.get().getName());

    // Goes through an overridable factory method rather than constructing the builder directly.
    SessionBootstrapResponseBuilder builder = makeBootstrapResponseBuilder();

    return builder.addUserDetails(currentUser)
                  .addLinks(bootstrapLinksProvider, userAgent, locale, clientFeatures, configuration)
                  .addLocaleMaps(getLocaleData())
                  .addDiscoverableSites(serviceContextProvider, siteReadService)
                  .addMaxFileSize(configuration)
                  .addServerName(customBrandingService)
                  .addUserStartPage(serviceContextProvider, customLandingPagesFacade, uriTemplateScanner, typeService,
                  configuration.getBaseUri(), clientFeatures)
                  .addTempoUserFlag()
                  .addSiteTaskViews()
                  .addBootstrapUriTemplates(getUriTemplateMap(clientFeatures))
                  .addSiteUrlStub(siteUrlStub)
                  .addSigninParameter(signinParameter)
                  .build();
  }

  /**
   * Returns either the built JSON site response or an Atom Feed, hence the Object return type.
   * Both branches carry branding, Tempo visibility, task-in-site visibility and the custom
   * typeface. Only the JSON branch evaluates site navigation, and only the feed branch adds links,
   * sites, file size, URI templates and task count.
   */
  @Path("site/{siteUrlStub}")
  @GET
  public Object getSiteBootstrap(@Context UserAgent userAgent, @Context Locale locale, @Context Features clientFeatures,
      @Context HttpServletResponse response, @Context UserService us, @Context HttpHeaders headers, @Context ClientState clientState,
      @Context SailXrayLoggingData sailXrayLoggingData, @PathParam("siteUrlStub") String siteUrlStub) throws Exception {
    addOfflineHeadersToResponse(response);
    if (shouldSendSiteJsonResponse(headers)) {
      SiteBootstrapResponseBuilder builder = makeSiteBootstrapResponseBuilder();
      builder.addSitesBranding(siteUrlStub, siteReadService)
             .addSitesTempoVisibility(siteUrlStub, siteReadService, groupService)
             .addTasksInSitesVisibility(siteUrlStub, siteReadService, groupService)
             .addSiteNavigation(getSiteNavigation(siteUrlStub, headers, clientState, sailXrayLoggingData))
             .addCustomTypeface(typefaceService);
      return builder.build();
    } else {
      // The service context is needed only by the feed branch, for the task count.
      ServiceContext sc = serviceContextProvider.get();

      BootstrapFeedBuilder feedBuilder = new BootstrapFeedBuilder(feedComposer);
      addUriTemplatesToFeedOrResponse(feedBuilder, clientFeatures, response);

      feedBuilder
        .addLinks(userAgent, locale, clientFeatures, configuration, bootstrapLinksProvider)
        .addDiscoverableSites(siteReadService)
        .addMaxFileSize(configuration)
        .addSitesBranding(siteUrlStub, siteReadService)
        .addSitesTempoVisibility(siteUrlStub, siteReadService, groupService)
        .addTempoUserFlag()
        .addTasksInSitesVisibility(siteUrlStub, siteReadService, groupService)
        .addSiteTasksView()
        .addTaskCount(sc)
        .addCustomTypeface(typefaceService);
      return feedBuilder.build();
    }
  }

  /**
   * Only the first Accept header value is inspected, with a substring match. An entry that carries
   * the plain-JSON type among other types or parameters still selects JSON, while a JSON type
   * listed only in a later header value is ignored. A missing or empty Accept header selects the
   * feed.
   */
  private boolean shouldSendSiteJsonResponse(HttpHeaders headers) {
    List<String> acceptTypes = headers.getRequestHeader(HttpHeaders.ACCEPT);
    if (acceptTypes!=null && !acceptTypes.isEmpty()) {
      //Only a loose match is required but the Accept header will be more complex usually
      return acceptTypes.get(0).contains(UiMediaType.ContentType.PLAIN_JSON.getValue());
    } else {
      return false;
    }
  }

  /**
   * The offline flag and TTL headers are added together or not at all. addHeader appends rather
   * than replaces, so this must run once per request, as each endpoint does at its start.
   */
  void addOfflineHeadersToResponse(HttpServletResponse response) {
    MobileConfiguration config = getMobileConfiguration();
    if (config.isMobileOfflineEnabled()) {
      response.addHeader(Constants.HeaderNames.OFFLINE_GLOBAL_FLAG.toString(), Boolean.TRUE.toString());
      // 8 hours, in seconds
      response.addHeader(Constants.HeaderNames.TTL.toString(), Integer.toString(28800));
    }
  }

  /**
   * Fetched from ConfigurationFactory on each call rather than held in a field, and
   * package-visible so it can be overridden.
   */
  MobileConfiguration getMobileConfiguration() {
    return ConfigurationFactory.getConfiguration(MobileConfiguration.class);
  }

  SessionBootstrapResponseBuilder makeBootstrapResponseBuilder() {
    return new SessionBootstrapResponseBuilder();
  }

  SiteBootstrapResponseBuilder makeSiteBootstrapResponseBuilder() {
    return new SiteBootstrapResponseBuilder();
  }

  /**
   * Clients that accept templates in the body get them as feed entries. Otherwise the same
   * filtered map is written to the HTTP response as headers, so the response parameter matters
   * only in that case.
   */
  private void addUriTemplatesToFeedOrResponse(BootstrapFeedBuilder feedBuilder, Features clientFeatures, HttpServletResponse response) {
    ImmutableMap<UriTemplateKey, UriTemplate> uriTemplateMap = getUriTemplateMap(clientFeatures);
    if(clientFeatures.supportsBodyUriTemplates()) {
      feedBuilder.addBootstrapUriTemplates(uriTemplateMap);
    } else {
      HttpResponseHeaderUtils.populateResponseWithUriTemplates(response, uriTemplateMap, clientFeatures);
    }
  }

  /**
   * Determines which UriTemplates should be provided in the
   * feed, filtering those that should be included in the feed
   * by what the client says it supports.
   *
   * @param clientFeatures Client features object marking what
   * features the client supports
   *
   * @return the templates that should be provided in this feed
   */
  ImmutableMap<UriTemplateKey, UriTemplate> getUriTemplateMap(Features clientFeatures) {
    // Starts from the keys present in both the conformant provider and the mobile bootstrap set,
    // then narrows by client features. Without relative-template support, the result is limited to
    // application-scope and 163-server keys. Without body support, it is limited to
    // application-scope keys. Without offline support, the offline-tasks key is dropped. With
    // dynamic offline, SAIL environment keys are added back. For example, conformant {A,B,C,P},
    // mobile {A,B,P}, no body support and application scope {A,P} give {A,P}, and with push
    // disabled and P the push-registration key, the result is {A}.
    UriTemplateProvider uriTemplateProvider = UriTemplateMappings.get().getConformantUriTemplateProvider();
    Map<UriTemplateKey, UriTemplate> conformantUriTemplates = uriTemplateProvider.getUriTemplates();
    Set<UriTemplateKey> mobileBootstrapTemplateKeys = UriTemplateMappings.get().getMobileBootstrapTemplateKeys();
    Set<UriTemplateKey> templateKeys163Server = UriTemplateMappings.get().get163ServerTemplateKeys();
    Set<UriTemplateKey> sailEnvironmentTemplateKeys = UriTemplateMappings.get().getSailEnvironmentTemplateKeys();

    // A copy is taken so the retainAll calls below do not alter the provider's own key set.
    Set<UriTemplateKey> intersection = new HashSet<>(conformantUriTemplates.keySet());
    intersection.retainAll(mobileBootstrapTemplateKeys);

      /*
       * work done in the code below this comment is to filter out URI Templates that
       * the client does not support.
       */
    if (!clientFeatures.supportsRelativeUriTemplates()) {
      intersection.retainAll(UriTemplateMappings.get().getApplicationScopeUriTemplates().keySet());
      intersection.retainAll(templateKeys163Server);
    }

    if (!clientFeatures.supportsBodyUriTemplates()) {
      intersection.retainAll(UriTemplateMappings.get().getApplicationScopeUriTemplates().keySet());
    }
    if ( ! clientFeatures.supportsOffline()) {
      UriTemplateKey uriTemplateKeyForOfflineTasks =
              UriTemplateKey.builder(Constants.DEFERRED_QNAME)
                      .setRel("x-tasks-offline").build();
      intersection.remove(uriTemplateKeyForOfflineTasks);
    }
    // The addition runs after every removal, so SAIL environment keys bypass the relative, body
    // and offline filters above. Only keys that also exist in the conformant map can reach the
    // output.
    if (provideDynamicOfflineUriTemplates(clientFeatures)) {
      intersection.addAll(sailEnvironmentTemplateKeys);
    }

    // Iterates the conformant map rather than the key set, so the output keeps the provider's
    // iteration order and only ever contains templates the provider actually defines.
    ImmutableMap.Builder<UriTemplateKey, UriTemplate> builder = new ImmutableMap.Builder<>();
    for (Map.Entry<UriTemplateKey, UriTemplate> entry : conformantUriTemplates.entrySet()) {
      UriTemplateKey keyForCurrentEntry = entry.getKey();
      boolean keyInIntersection = intersection.contains(keyForCurrentEntry);
      if(keyInIntersection && !shouldExcludeTemplateForPush(keyForCurrentEntry)){
        builder.put(entry);
      }
    }
    return builder.build();
  }

  /**
   * Both conditions must hold: the client must declare dynamic offline support, and the server
   * feature toggle must enable it.
   */
  private static boolean provideDynamicOfflineUriTemplates(Features clientFeatures) {
    return clientFeatures.supportsDynamicOffline() && ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class)
        .isDynamicOfflineEnabled();
  }

  /**
   * Returns null for a null stub, which then flows into the site builder. Missing source or
   * referer headers become empty strings. For stub "sales", the SAIL application is located by the
   * field urlStub "sales/nav", its reevaluation URL is redirected to the expanded site header URL,
   * and the evaluated UI is serialized to JSON with the schema embedded.
   */
  String getSiteNavigation(String siteUrlStub, HttpHeaders headers, ClientState clientState, SailXrayLoggingData sailXrayLoggingData)
      throws Exception {
    if (siteUrlStub == null)
      return null;
    List<String> source = headers.getRequestHeader("x-talsatra-source");
    List<String> referer = headers.getRequestHeader("referer");
    String realSource = source != null && !source.isEmpty() ? source.get(0) : "";
    String refererUrl = referer != null && !referer.isEmpty() ? referer.get(0) : "";

    //page not yet supported
    String pageUrlStub = "";

    ClientState effectiveClientState = new SitesClientState(clientState, siteUrlStub, pageUrlStub, realSource, refererUrl);

    // The form format comes from the request's media-type parameters and falls back to NORMAL when
    // none match.
    FormFormats format = FormFormats.from(TypedValueMessageBodyReader.getMimeParams(headers), FormFormats.NORMAL);

    Map<String, Object> applicationFields = getSiteApplicationFields(siteUrlStub);

    LegacySailApplicationFacade legacySailApplicationFacade =
        sailApplicationMappingService.getSailApplicationFacadeByTypeAndApplicationFields(SiteConstants.QNAME, applicationFields);

    // The override is applied to the facade before evaluation, so the evaluated UI carries the
    // site header URL for later reevaluation.
    legacySailApplicationFacade.overrideReevaluationUrl(ReactSitesDataUrls.expandSiteHeader(siteUrlStub, pageUrlStub));

    TypedValue tv =
        sailApplicationUiService.evaluateUi(legacySailApplicationFacade, null, sailXrayLoggingData, format, effectiveClientState, null);
    return JsonConverter.toJson(tv, new JsonContext(typeService).embedSchema());
  }

  /**
   * A new mutable map is built on each call, holding one entry that appends "/nav" to the stub.
   */
  private Map<String, Object> getSiteApplicationFields(String siteUrlStub) {
    Map<String, Object> applicationFields = new HashMap<>();
    applicationFields.put("urlStub", siteUrlStub + "/nav");
    return applicationFields;
  }

  /**
   * Excludes a template only when push is disabled in mobile configuration and the key equals the
   * push-registration key. The configuration is read again for every template checked.
   */
  private boolean shouldExcludeTemplateForPush(final UriTemplateKey templateKey) {
    final UriTemplateKey pushRegistrationTemplateKey = Constants.UriTemplateKeys.PUSH_NOTIFICATION_REGISTER.getKey();
    final boolean isPushDisabled = !ConfigurationFactory.getConfiguration(MobileConfiguration.class).isPushEnabled();
    final boolean isPushRegistrationTemplate = templateKey.equals(pushRegistrationTemplateKey);
    return isPushDisabled && isPushRegistrationTemplate;
  }

  /**
   * The five inner maps are placed into the outer map before they are filled, which works because
   * the outer map holds references to them. Each inner map is keyed by the locale's BCP 47
   * language tag, so two supported locales with the same tag overwrite each other. An empty locale
   * set yields five empty maps.
   */
  private Map<String, Map<String, String>> getLocaleData() {
    Map<String, String> dateFormat = new HashMap<>();
    Map<String, String> timeFormat = new HashMap<>();
    Map<String, String> decimalSeparator = new HashMap<>();
    Map<String, String> groupingSeparator = new HashMap<>();
    Map<String, String> listSeparator = new HashMap<>();
    Map<String, Map<String, String>> localeData = new HashMap<>();
    localeData.put("date", dateFormat);
    localeData.put("time", timeFormat);
    localeData.put("decimalSeparator", decimalSeparator);
    localeData.put("groupingSeparator", groupingSeparator);
    localeData.put("listSeparator", listSeparator);

    for (Locale locale : getSupportedLocales()) {
      // Date format
      SimpleDateFormat sdf = (SimpleDateFormat) CalendarUtils.getDatePickerFormatter(locale,
          CalendarUtils.getBootstrapCalendarId());
      String format = sdf.toPattern();
      String languageTag = locale.toLanguageTag();

      dateFormat.put(languageTag, format);

      // Time format
      sdf = (SimpleDateFormat) CalendarUtils.getTimePickerFormatter(locale, CalendarUtils.getBootstrapCalendarId());
      format = sdf.toPattern();
      timeFormat.put(languageTag, format);

      // Decimal and grouping separators
      DateTimeConfig.DecimalFormatSymbolsWrapper dfs = new DateTimeConfig.DecimalFormatSymbolsWrapper(locale);

      // The separator chars are turned into one-character strings by concatenating with an empty
      // string.
      format = dfs.getDecimalSeparator() + "";
      decimalSeparator.put(languageTag, format);

      format = dfs.getGroupingSeparator() + "";
      groupingSeparator.put(languageTag, format);

      // The list separator is the UI delimiter for multiple values in that locale.
      format = I18nUtils.getUiMultipleValuesDelimiter(locale) + "";
      listSeparator.put(languageTag, format);
    }

    return localeData;
  }

  /**
   * Resolves LocaleConfig from the static application context holder on every call rather than
   * through injection.
   */
  public Set<Locale> getSupportedLocales() {
    LocaleConfig localeConfig = ApplicationContextHolder.getBean(LocaleConfig.class);
    return localeConfig.getSupportedLocales();
  }
}
