// The host's part: `serve [port] [data file]` mounts each REST service in its own Jersey servlet in Jetty on 127.0.0.1.
package com.torneno.host;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.torneno.ag.Personalization;
import com.torneno.apikey.config.ApiKeyService;
import com.torneno.apikey.config.ServiceAccountService;
import com.torneno.apikey.config.TokenService;
import com.torneno.automationapi.AppImportService;
import com.torneno.common.I18nUtils;
import com.torneno.common.clientstate.ClientState;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.common.monitoring.SailXrayLoggingData;
import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.dataexport.DataExportServices;
import com.torneno.features.FeatureToggleClient;
import com.torneno.platform.PlatformData;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.portals.loggingFilter.PortalSymmetricKeyFilterUsernameManager;
import com.torneno.portalsupport.rest.records.PortalRecordsRestService;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.rest.automation.AutomationRestService;
import com.torneno.rest.dataexport.DataExportRestService;
import com.torneno.content.FileDownloadService;
import com.torneno.designdeployments.icf.RemoveSensitiveValuesFromIcf;
import com.torneno.designdeployments.plugins.DeploymentPluginZipFileAccessor;
import com.torneno.designdeployments.service.DeploymentService;
import com.torneno.plugins.cfg.PluginConfigurationService;
import com.torneno.rest.administrationconsole.AdministrationConsoleRestService;
import com.torneno.process.engine.ProcessEngine;
import com.torneno.record.deprecated.RecordService;
import com.torneno.record.service.RecordTypeService;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.record.ui.RecordUiBuilderFactory;
import com.torneno.rest.datastore.DataStoreRestResource;
import com.torneno.rest.deployment.DeploymentRestService;
import com.torneno.rest.logging.LoggingRestService;
import com.torneno.rest.portalsupport.process.PortalProcessRestService;
import com.torneno.rest.portalsupport.symmetrickey.PortalSymmetricKeyRestService;
import com.torneno.rest.pushnotifications.PushNotificationsRestService;
import com.torneno.rest.record.abdera.RecordAbderaService;
import com.torneno.rest.sample.SampleSailRestService;
import com.torneno.hierarchynavigator.ObjectHierarchyNodeResultProvider;
import com.torneno.hierarchynavigator.util.HierarchyNavigatorHelper;
import com.torneno.object.TalsatraObjectService;
import com.torneno.record.RecordFieldPickerChoicesGenerator;
import com.torneno.record.data.recordloaders.ReplicaLoadContextBuilderFactory;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;
import com.torneno.record.service.BulkLoadEnqueuerService;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.service.ScheduleManager;
import com.torneno.rest.hierarchynavigator.HierarchyNavigatorRestService;
import com.torneno.rest.hierarchynavigator.json.ObjectNodeJsonConverter;
import com.torneno.rest.record.cfg.RecordTypeRestService;
import com.torneno.rest.record.components.RecordComponentsRestService;
import com.torneno.rest.sailenvironment.SailEnvironmentRestService;
import com.torneno.rest.filter.SailXrayLoggingFilter;
import com.torneno.rest.shared.AbderaCompositeMessageBodyWriter;
import com.torneno.rest.shared.AbderaMessageBodyWriter;
import com.torneno.rest.shared.ConditionalTypedValueMessageBodyWriter;
import com.torneno.rest.shared.ConfigObjectInjectableProvider;
import com.torneno.rest.shared.ConfigurationInjectableProvider;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.rest.shared.FallbackExceptionMapper;
import com.torneno.rest.shared.FeaturesInjectableProvider;
import com.torneno.rest.shared.RecordRestDelegate;
import com.torneno.rest.shared.TypedValueMessageBodyReader;
import com.torneno.rest.shared.TypedValueMessageBodyWriter;
import com.torneno.rest.shared.UiContainerRestDelegate;
import com.torneno.rest.shared.form.StartFormRestDelegate;
import com.torneno.rest.sites.SiteRestService;
import com.torneno.sail.TvUiService;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.auth.UserAgent;
import com.torneno.security.symmetric.SymmetricKeyService;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.sailapp.SailApplicationMappingService;
import com.torneno.sailapp.SailApplicationUiService;
import com.torneno.sites.SitesPrometheusMetricsCollector;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.sites.backend.SiteXrayConfig;
import com.torneno.sites.navigation.SiteLegacyDataUrlUsageMetricsCollector;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.process.CalendarService;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.suiteapi.process.ProcessDesignService;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.config.xsd.DatatypeXsdSchemaUpdateProcessor;
import com.torneno.type.external.DataStoreSchemaService;
import com.torneno.type.model.DatatypeModelRepositoryProvider;
import com.torneno.tracing.SafeTracer;
import com.torneno.uicontainer.service.UiContainerService;
import com.torneno.uicontainer.service.UiContainerUiBuilder;
import com.torneno.uritemplates.SailApplicationUriTemplateProvider;
import com.torneno.url.fn.UrlContextEncryptorAndEncoder;
import com.torneno.urt.UserResponseTimeGathererProvider;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

final class Serve {
  static final String DEFAULT_DATA = "stubs/host/src/main/resources/platform.json";

  private final ServletContextHandler context = new ServletContextHandler();

  private Serve() {
    context.addFilter(new FilterHolder(new RequestFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
    context.addFilter(new FilterHolder(new SailXrayLoggingFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
  }

  static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    load(args.length > 1 ? args[1] : DEFAULT_DATA);
    start(port).join();
  }

  /** Loads the data file; the default one from the classpath when run outside the project root. */
  static void load(String file) throws IOException {
    Path path = Paths.get(file);
    if (Files.exists(path) || !file.equals(DEFAULT_DATA)) {
      PlatformData.load(path);
    } else {
      loadBundled();
    }
  }

  /** Loads the data file on the classpath (the host jar's). */
  static void loadBundled() throws IOException {
    try (InputStream in = Serve.class.getResourceAsStream("/platform.json")) {
      PlatformData.load(in);
    }
  }

  /** Starts the server on 127.0.0.1 (port 0: a free one) with every service mounted. */
  static Server start(int port) throws Exception {
    return start(port, Map.of());
  }

  /** As start(port), with more services (base path to resource), as tests mount their own. */
  static Server start(int port, Map<String, Object> more) throws Exception {
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ((ServerConnector) server.getConnectors()[0]).open();
    // the platform's base URI is this server's
    PlatformData.section("configuration").withObject("/SuiteConfiguration").put("baseUri", baseUrl(server) + "/suite");
    SmartServices.register();
    Serve serve = new Serve();
    serve.mount("/suite/rest/automation",
        new AutomationRestService(new TokenService(), new ServiceAccountService(), new AppImportService()));
    serve.mount("/suite/rest/logging", new LoggingRestService());
    serve.mount("/suite/rest/pushnotifications", new PushNotificationsRestService(new Personalization()));
    serve.mount("/suite/rest/bootstrap", Bootstrap.service());
    serve.mount("/suite/rest/sample", new SampleSailRestService(new TvUiService() { }, new SailEnvironment() { }));
    serve.mount("/suite/rest/portals/documents", new PortalDocuments());
    serve.mount("/suite/rest/portals/records", new PortalRecordsRestService(new QueryRecordTypeFunctionExecutor(), new FeatureToggleClient() { },
        new PortalGuardrailManagerFactory(), new DataExportServices(), null, null, null, null, null, null, null, null, null, null));
    serve.mount("/suite/rest/portals/urlkeys", new PortalSymmetricKeyRestService(new SymmetricKeyService() { }, new PortalGuardrailManagerFactory(),
        new PortalSymmetricKeyFilterUsernameManager(), new ApiKeyService() { }, new SecurityEscalator() { }));
    serve.mount("/suite/rest/portals/process", new PortalProcessRestService((ExtendedProcessDesignService) ServiceLocator.getService(
        ServiceLocator.getAdministratorServiceContext(), "extended-process-design-service"), new PortalGuardrailManagerFactory()));
    serve.mount("/suite/rest/dataexport", new DataExportRestService(new DataExportServices(), null, null, null, null, null, null, null,
        new FeatureToggleClient() { }, null, null, null, null));
    serve.mount("/suite/rest/deployment", create(DeploymentRestService.class, new FileDownloadService() { }, ContentStreamHelper.helper(),
        new DeploymentService() { }, new FeatureToggleClient() { }, new DeploymentPluginZipFileAccessor(), new RemoveSensitiveValuesFromIcf()));
    serve.mount("/suite/rest/administrationconsole", create(AdministrationConsoleRestService.class, new FileDownloadService() { },
        ContentStreamHelper.helper(), new CustomBrandingService() { }, new SecurityContextProvider() { }, new FeatureToggleClient() { },
        new PluginConfigurationService() { }));
    serve.mount("/suite/rest/datastore", new DataStoreRestResource(new DataStoreSchemaService() { }, new ServiceContextProvider() { },
        ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext()), new DatatypeModelRepositoryProvider() { },
        new DatatypeXsdSchemaUpdateProcessor(), ContentStreamHelper.helper()));
    RecordTypeDefinitionService recordTypes = new RecordTypeDefinitionService() { };
    serve.mount("/suite/rest/recordtypes", new RecordTypeRestService(recordTypes, new BulkLoadEnqueuerService() { },
        new SpringSecurityContext(), new ScheduleManager() { }, new ReplicaLoadEventReadService<>() { },
        new ReplicaLoadContextBuilderFactory() { }));
    serve.mount("/suite/rest/recordcomponents", new RecordComponentsRestService(new RecordFieldPickerChoicesGenerator(recordTypes),
        ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext()), new RecordTypeFactory()));
    serve.mount("/suite/rest/sailenvironment", new SailEnvironmentRestService());
    serve.mount("/suite/rest/hierarchynavigator", new HierarchyNavigatorRestService(new TalsatraObjectService() { },
        new ObjectNodeJsonConverter(), new HierarchyNavigatorHelper(), new ObjectHierarchyNodeResultProvider() { }, new SafeTracer()));
    serve.mount("/suite/rest/platform", new PlatformHooks());
    serve.mount("/suite/rest/sites", sites());
    more.forEach(serve::mount);
    server.setHandler(serve.context);
    server.start();
    System.out.println("Serving on " + baseUrl(server));
    return server;
  }

  /** A service or provider whose constructor only its package or class sees, built as the platform's wiring does: reflectively. */
  private static Object create(Class<?> type, Object... collaborators) {
    try {
      Constructor<?> constructor = Arrays.stream(type.getDeclaredConstructors())
          .filter(c -> c.getParameterCount() == collaborators.length).findFirst().orElseThrow();
      constructor.setAccessible(true);
      return constructor.newInstance(collaborators);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The sites service with its collaborators, the platform's stand-ins. */
  private static SiteRestService sites() {
    OpaqueUrlBuilder opaqueUrlBuilder = new OpaqueUrlBuilder();
    RecordUiBuilderFactory recordUiBuilderFactory = new RecordUiBuilderFactory();
    FeatureToggleClient featureToggleClient = new FeatureToggleClient() { };
    UiContainerService uiContainerService = new UiContainerService() { };
    return new SiteRestService(new UiContainerRestDelegate(uiContainerService),
        new StartFormRestDelegate(opaqueUrlBuilder, new ProcessEngine(ServiceLocator.getAdministratorServiceContext().getName())),
        new RecordRestDelegate(opaqueUrlBuilder, new RecordAbderaService(), recordUiBuilderFactory,
            ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext()), featureToggleClient),
        new SiteReadService() { }, uiContainerService, new RecordTypeService() { }, new RecordService() { }, opaqueUrlBuilder,
        new SailApplicationUiService() { }, new SailApplicationMappingService() { }, new TvUiService() { },
        new UserResponseTimeGathererProvider() { }, new SailEnvironment() { }, featureToggleClient, new LegacyServiceProvider() { },
        new SiteXrayConfig(), recordUiBuilderFactory, new SiteLegacyDataUrlUsageMetricsCollector(),
        new SitesPrometheusMetricsCollector(), new UrlContextEncryptorAndEncoder());
  }

  static String baseUrl(Server server) {
    return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  /** The providers every mounted service gets, as the platform registers them. */
  private static List<Object> providers() {
    SailApplicationUriTemplateProvider sailTemplates = new SailApplicationUriTemplateProvider();
    return List.of(
        new TypedValueMessageBodyWriter(null, sailTemplates),
        new TypedValueMessageBodyReader(null),
        create(ConditionalTypedValueMessageBodyWriter.class, null, sailTemplates),
        new AbderaMessageBodyWriter(),
        new AbderaCompositeMessageBodyWriter(),
        new FeaturesInjectableProvider(),
        new ConfigurationInjectableProvider(),
        new ConfigObjectInjectableProvider(),
        new FallbackExceptionMapper(),
        new TalsatraExceptionMapper(),
        new MultipartFormParamProvider(),
        new ContextProvider<>(UserAgent.class, c -> new UserAgent(c.getRequest().getHeaderValue("User-Agent"))),
        new ContextProvider<>(ClientState.class, c -> new ClientState(locale(), FeaturesInjectableProvider.getFeatures(c),
            new UserAgent(c.getRequest().getHeaderValue("User-Agent")), null)),
        new ContextProvider<>(Locale.class, c -> locale()),
        new ContextProvider<>(UserService.class, c -> new UserService() { }),
        new ContextProvider<>(SailXrayLoggingData.class, c -> SailXrayLoggingData.current()),
        new ContextProvider<>(UiContainerUiBuilder.class, c -> new UiContainerUiBuilder()),
        new ContextProvider<>(ProcessDesignService.class, c -> new ProcessEngine(PlatformData.currentUser())),
        new ContextProvider<>(TypeService.class, c -> ServiceLocator.getTypeService(ServiceLocator.getAdministratorServiceContext())),
        new ContextProvider<>(CalendarService.class, c -> new CalendarService() { }),
        new ContextProvider<>(ServiceContext.class, c -> new ServiceContext() {
          private final String name = PlatformData.currentUser();
          private final Locale locale = locale();

          public String getName() {
            return name;
          }

          public Locale getLocale() {
            return locale;
          }
        }));
  }

  private static Locale locale() {
    return I18nUtils.getLocaleFromHeaderOrPrimary(ThreadLocalRequest.get());
  }

  private void mount(String path, Object resource) {
    ResourceConfig config = new DefaultResourceConfig();
    config.getSingletons().add(resource);
    config.getSingletons().addAll(providers());
    config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
    context.addServlet(new ServletHolder(new ServletContainer(config)), path + "/*");
    System.out.println("Mounted " + resource.getClass().getSimpleName() + " at " + path);
  }
}
