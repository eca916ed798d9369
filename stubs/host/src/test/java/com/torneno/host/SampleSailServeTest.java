package com.torneno.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.common.config.ConfigObject;
import com.torneno.common.config.ConfigObjectRepository;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;
import com.torneno.rest.shared.model.ConditionalTypedValueResponse;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.Features;
import com.torneno.type.cdt.UiConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

public class SampleSailServeTest {
  private static final String TV = "application/vnd.talsatra.tv+json";
  @ClassRule
  public static final HostClient HOST = new HostClient(Map.of("/suite/rest/probe", new Probe()));

  /** A caller of the providers that the sample service does not exercise. */
  @Path("/")
  public static class Probe {
    @GET
    @Path("context")
    @Produces("text/plain")
    public String context(@Context Features features, @Context SuiteConfiguration suite, @Context Marker marker) {
      return features.supportsBodyUriTemplates() + " " + suite.getBaseUri() + " " + (marker == ConfigObjectRepository.getConfigObject(Marker.class));
    }

    @GET
    @Path("form/{status}")
    @Produces("application/vnd.talsatra.tv.ui+json")
    public ConditionalTypedValueResponse form(@PathParam("status") int status) {
      UiConfig ui = new UiConfig(null);
      ui.setUuid("form-1");
      return ConditionalTypedValueResponse.from(Response.status(status).entity(status == 200 ? ui.toTypedValue() : null).build())
          .setOfflineProperties(null, true);
    }
  }

  public static class Marker implements ConfigObject {
  }

  private static Reply call(String method, String path, String body, String... headers) throws Exception {
    return HOST.call(method, path, TV, body, headers);
  }

  @Test
  public void getRendersTheSampleUiWithTemplatesInTheBody() throws Exception {
    Reply reply = call("GET", "sample/a!textField()", null, "X-Talsatra-Features", "bodyUriTemplates");
    assertEquals(200, reply.status());
    assertEquals("application/vnd.talsatra.tv.ui+json", reply.header("Content-Type"));
    JSONObject ui = reply.json();
    assertEquals("{urn:talsatra:types}UiConfig", ui.getString("#t"));
    assertEquals("a!textField()", ui.getJSONObject("ui").getString("label"));
    assertEquals(3, ui.getJSONObject("#s").getJSONArray("#v").length());
    assertTrue(ui.getString("#u").contains(HOST.baseUrl() + "/suite/rest/sample/{expression}"));
    assertNull(reply.header("Link"));
  }

  @Test
  public void aSailTemplateOverridingAGlobalOneStillRenders() throws Exception {
    ArrayNode sail = (ArrayNode) PlatformData.get("sailApplicationUriTemplates");
    sail.addObject().put("datatype", "Site").put("rel", "x-site-nav").put("template", "/rest/override/{urlStub}");
    Server server = Serve.start(0);
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(Serve.baseUrl(server) + "/suite/rest/sample/x").openConnection();
      c.setRequestProperty("X-Talsatra-Features", "bodyUriTemplates");
      assertEquals(200, c.getResponseCode());
    } finally {
      server.stop();
      sail.remove(sail.size() - 1);
      PlatformData.section("configuration").withObject("/SuiteConfiguration").put("baseUri", HOST.baseUrl() + "/suite");
    }
  }

  @Test
  public void clientsWithoutBodyTemplatesGetLinkHeaders() throws Exception {
    Reply relative = call("GET", "sample/x", null, "X-Talsatra-Features", "relativeUriTemplates",
        "X-Talsatra-Datatype-Cache", "101,103");
    assertFalse(relative.json().has("#u"));
    assertTrue(relative.header("Link").contains("</rest/sample/{expression}>; rel=\"x-sample-reevaluate\""));
    assertEquals(HOST.baseUrl() + "/suite", relative.header("X-Talsatra-Base-Uri"));
    assertEquals(1, relative.json().getJSONObject("#s").getJSONArray("#v").length());
    // templates that a 16.3 server did not know go only to clients with body or relative template support
    assertNull(call("GET", "sample/x", null).header("Link"));
  }

  @Test
  public void postReevaluatesWithTheClientsValues() throws Exception {
    JSONObject first = call("GET", "sample/x", null).json();
    first.getJSONObject("ui").getJSONArray("contents").getJSONObject(0).put("value", "Hello")
        .put("actions", new JSONArray("[{\"_actionName\": \"keyboard-shortcuts\", \"key\": \"ctrl+s\"}]"));
    Reply reply = call("POST", "sample/x", first.toString(), "X-Talsatra-Features", "implicitSystypeNamespace");
    assertEquals(200, reply.status());
    JSONObject next = reply.json();
    assertEquals("UiConfig", next.getString("#t"));
    assertEquals(first.getString("uuid"), next.getString("uuid"));
    assertEquals("2", next.getString("context"));
    assertEquals("Hello", next.getJSONObject("ui").getJSONArray("contents").getJSONObject(0).getString("value"));
    assertEquals("ctrl+s", next.getJSONArray("shortcuts").getJSONObject(0).getString("key"));
  }

  @Test
  public void partialRenderingSendsChangedComponentsUnlessMoreChanged() throws Exception {
    JSONObject first = call("GET", "sample/first", null, "X-Talsatra-Features", "partialRendering").json();
    first.getJSONObject("ui").getJSONArray("contents").getJSONObject(0).put("value", "Hi");
    JSONObject delta = call("POST", "sample/first", first.toString(), "X-Talsatra-Features", "partialRendering").json();
    assertEquals("Hi", delta.getJSONObject("ui").getJSONArray("modifiedComponents").getJSONObject(0).getString("value"));
    JSONObject full = call("POST", "sample/second", first.toString(), "X-Talsatra-Features", "partialRendering").json();
    assertEquals("second", full.getJSONObject("ui").getString("label"));
  }

  @Test
  public void errorsBecomeGenericJsonOrKeepTheirStatus() throws Exception {
    Reply failed = call("GET", "sample/a!f((", null);
    assertEquals(500, failed.status());
    assertEquals("GENERIC_ERROR", failed.json().getString("error"));
    assertTrue(failed.json().getString("message").startsWith("An unexpected error occurred."));
    PlatformData.section("configuration").putObject("FeatureToggleConfiguration").put("devEndpointsEnabled", false);
    try {
      assertEquals(404, call("GET", "sample/x", null).status());
    } finally {
      PlatformData.section("configuration").putObject("FeatureToggleConfiguration").put("devEndpointsEnabled", true);
    }
  }

  @Test
  public void featuresAndConfigurationReachResourceMethods() throws Exception {
    Reply reply = call("GET", "probe/context", null, "X-Talsatra-Features", "none", "X-Talsatra-Features-Extended", "bodyUriTemplates");
    assertEquals(HOST.baseUrl() + "/suite", reply.body().split(" ")[1]);
    assertEquals("true", reply.body().split(" ")[0]);
    assertEquals("true", reply.body().split(" ")[2]);
  }

  @Test
  public void nonOkConditionalResponseIsSentUnchanged() throws Exception {
    Reply reply = call("GET", "probe/form/403", null);
    assertEquals(403, reply.status());
    assertNull(reply.header("X-Talsatra-Form-Hash"));
  }

  @Test
  public void cachedFormHashSendsNoForm() throws Exception {
    Reply first = call("GET", "probe/form/200", null);
    String hash = first.header("X-Talsatra-Form-Hash");
    assertEquals("true", first.header("X-Talsatra-Offline-Global"));
    assertEquals("form-1", first.json().getString("uuid"));
    Reply cached = call("GET", "probe/form/200", null, "X-Talsatra-Form-Hash", hash);
    assertEquals(hash, cached.header("X-Talsatra-Form-Hash"));
    assertEquals("{urn:talsatra:types}Null", cached.json().getString("#t"));
    assertFalse(cached.json().has("uuid"));
  }
}
