// The host's part: runs a connected system's jobs as the integration framework would, against the data file and
// the local replacements of the outside servers.
package com.torneno.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.talsatra.auth.AuthorizationResponse;
import com.talsatra.bootstrap.http.InternalHttpClientFactory;
import com.talsatra.bootstrap.localization.Localizer;
import com.talsatra.connectedsystems.googlerecaptcha.RecaptchaConnectionTester;
import com.talsatra.connectedsystems.simplified.sdk.connectiontesting.SimpleTestableConnectedSystemTemplate;
import com.talsatra.connectedsystems.templateframework.sdk.ExecutionContext;
import com.talsatra.connectedsystems.templateframework.sdk.IntegrationError;
import com.talsatra.connectedsystems.templateframework.sdk.ProxyConfigurationData;
import com.talsatra.connectedsystems.templateframework.sdk.TemplateId;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.ConfigurationDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.configuration.PropertyDescriptor;
import com.talsatra.connectedsystems.templateframework.sdk.connectiontesting.TestConnectionResult;
import com.talsatra.connectedsystems.templateframework.sdk.services.DataSourceConnectionTester;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ClientCredentialsAuthenticator;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ClientCredentialsInputs;
import com.talsatra.connectedsystems.templates.sharepoint.authenticator.ResponseParser;
import com.torneno.platform.PlatformData;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

final class ConnectedSystemCommand {
  static final String RECAPTCHA = "RecaptchaConnectionTester";
  static final String SHAREPOINT = "SharePointClientCredentialsConnectedSystem";
  private static final String RECAPTCHA_BUNDLE = "com.talsatra.connectedsystems.googlerecaptcha.resources";
  private static final String[] TEMPLATE_PACKAGES = {"com/torneno/connectedsystems/templates/", "com/talsatra/connectedsystems/templates/"};

  private ConnectedSystemCommand() {
  }

  static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: connected-system NAME config.json [data file]");
      System.exit(2);
    }
    if (args.length > 2) {
      PlatformData.load(Paths.get(args[2]));
    } else {
      Serve.loadBundled();
    }
    if (!run(args[0], PlatformData.MAPPER.readTree(new File(args[1])), System.out)) {
      System.exit(2);
    }
  }

  /** Runs the connected system NAME's jobs; false where no connected system has that name. */
  static boolean run(String name, JsonNode config, PrintStream out) throws Exception {
    Context context = new Context();
    if (RECAPTCHA.equals(name)) {
      HttpServer server = ConnectedSystemServers.recaptcha();
      try {
        checkRecaptcha(config, Map.of(ConnectedSystemServers.RECAPTCHA_HOST, ConnectedSystemServers.port(server)), context, out);
      } finally {
        server.stop(0);
      }
      return true;
    }
    if (SHAREPOINT.equals(name)) {
      runSharePoint(config, context, out);
      return true;
    }
    Object template = createTemplate(name, Map.of());
    if (!(template instanceof SimpleTestableConnectedSystemTemplate)) {
      out.println("no connected-system template with @TemplateId " + name);
      return false;
    }
    runTemplate((SimpleTestableConnectedSystemTemplate) template, config, context, out);
    return true;
  }

  /** The reCAPTCHA key check, its HTTP client routed to the local ports given for the outside hosts. */
  static void checkRecaptcha(JsonNode config, Map<String, Integer> ports, ExecutionContext context, PrintStream out) throws Exception {
    Localizer localizer = new Localizer(context.getDesignerLocale(), RECAPTCHA_BUNDLE);
    try (CloseableHttpClient client = HttpClients.custom().setRoutePlanner(ConnectedSystemServers.routes(ports)).build()) {
      print(out, new RecaptchaConnectionTester(localizer, client)
          .checkConnection(config.path("siteKey").asText(), config.path("apiKey").asText(), config.path("projectId").asText()));
    }
  }

  /**
   * The SharePoint template, its HTTP clients routed to the replacements of Microsoft's token endpoint and of the
   * instance's site: an access token first, as an integration gets it, then the form and the test connection.
   */
  private static void runSharePoint(JsonNode config, ExecutionContext context, PrintStream out) throws Exception {
    HttpServer tokens = ConnectedSystemServers.microsoftTokens();
    HttpServer sites = ConnectedSystemServers.sharePointSites();
    try {
      Map<String, Integer> ports = new HashMap<>();
      ports.put(hostOf(config.path("instanceUrl").asText()), ConnectedSystemServers.port(sites));
      ports.put(ConnectedSystemServers.MICROSOFT_TOKEN_HOST, ConnectedSystemServers.port(tokens));
      InternalHttpClientFactory httpClients = new InternalHttpClientFactory(ConnectedSystemServers.routes(ports));
      ClientCredentialsInputs inputs = ClientCredentialsInputs.fromConnectedSystem(new ConfigurationDescriptor(values(config)), context);
      AuthorizationResponse<IntegrationError> token = new ClientCredentialsAuthenticator(httpClients::create, new ResponseParser())
          .getAccessToken(inputs, context);
      IntegrationError error = token.isSuccess() ? null : token.getErrors().getExecutionError();
      out.println("accessToken: " + (error == null ? token.getAccessToken()
          : "error: " + error.getTitle() + ": " + error.getMessage() + " | " + error.getDetail()));
      Object template = createTemplate(SHAREPOINT, Map.of(InternalHttpClientFactory.class, httpClients));
      runTemplate((SimpleTestableConnectedSystemTemplate) template, config, context, out);
    } finally {
      tokens.stop(0);
      sites.stop(0);
    }
  }

  private static String hostOf(String url) {
    try {
      return new URL(url).getHost();
    } catch (MalformedURLException e) {
      return "";
    }
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> values(JsonNode config) {
    return PlatformData.MAPPER.convertValue(config, Map.class);
  }

  /** The designer's form on the values given (fields and errors), then the test connection. */
  static void runTemplate(SimpleTestableConnectedSystemTemplate template, JsonNode config, ExecutionContext context, PrintStream out) {
    ConfigurationDescriptor descriptor = template.getConfigurationDescriptor(new ConfigurationDescriptor(values(config)), context);
    for (PropertyDescriptor<?> field : descriptor.getProperties()) {
      out.println("field " + field.getKey() + ": " + field.getLabel() + (field.isRequired() ? " (required)" : "")
          + (field.getInstructionText() == null ? "" : " - " + field.getInstructionText()));
    }
    descriptor.getErrors().forEach((key, errors) -> errors.forEach(error -> out.println("error " + key + ": " + error)));
    print(out, template.testConnection(descriptor, context));
  }

  private static void print(PrintStream out, TestConnectionResult result) {
    out.println("testConnection: " + (result.isSuccess() ? "success" : "error: " + String.join(" | ", result.getErrors())));
  }

  /** Finds the template class by its @TemplateId in the template packages and builds it with the services it takes. */
  static Object createTemplate(String name, Map<Class<?>, Object> services) throws Exception {
    ClassLoader loader = ConnectedSystemCommand.class.getClassLoader();
    for (String pkg : TEMPLATE_PACKAGES) {
      for (URL url : Collections.list(loader.getResources(pkg))) {
        for (String entry : classFiles(url, pkg)) {
          Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
          TemplateId id = type.getAnnotation(TemplateId.class);
          if (id != null && id.name().equals(name)) {
            Constructor<?> constructor = type.getConstructors()[0];
            return constructor.newInstance(Stream.of(constructor.getParameterTypes()).map(services::get).toArray());
          }
        }
      }
    }
    return null;
  }

  private static List<String> classFiles(URL url, String pkg) throws Exception {
    List<String> names = new ArrayList<>();
    if ("jar".equals(url.getProtocol())) {
      ((JarURLConnection) url.openConnection()).getJarFile().stream().forEach(e -> names.add(e.getName()));
    } else {
      Path root = Paths.get(url.toURI());
      try (Stream<Path> files = Files.walk(root)) {
        names.addAll(files.map(f -> pkg + root.relativize(f).toString().replace(File.separatorChar, '/')).collect(Collectors.toList()));
      }
    }
    names.removeIf(n -> !n.startsWith(pkg) || !n.endsWith(".class") || n.contains("$"));
    return names;
  }

  /** The execution context the integration framework hands a template: English, no proxy, the platform's tester. */
  static class Context implements ExecutionContext {
    @Override
    public Locale getDesignerLocale() {
      return Locale.ENGLISH;
    }

    @Override
    public Locale getExecutionLocale() {
      return Locale.ENGLISH;
    }

    @Override
    public String getAccessToken() {
      return null;
    }

    @Override
    public ProxyConfigurationData getProxyConfigurationData() {
      return new ProxyConfigurationData(null, 0, null, null);
    }

    @Override
    public DataSourceConnectionTester getDataSourceConnectionTester() {
      return new DataSourceConnectionTester();
    }
  }
}
