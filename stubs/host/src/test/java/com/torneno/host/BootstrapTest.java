package com.torneno.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torneno.host.HostClient.Reply;

import java.io.StringReader;

import javax.xml.namespace.QName;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Feed;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

public class BootstrapTest {
  private static final String NS = "http://www.vendor.example/ae/types/2009";
  @ClassRule
  public static final HostClient HOST = new HostClient();

  private static Reply get(String path, String... headers) throws Exception {
    return HOST.get("bootstrap/" + path, headers);
  }

  private static Feed feed(Reply r) {
    return (Feed) Abdera.getInstance().getParser().parse(new StringReader(r.body())).getRoot();
  }

  private static String ext(Reply r, String localPart) {
    return feed(r).getSimpleExtension(new QName(NS, localPart));
  }

  @Test
  public void tempoFeedHasLinksSitesStartPageAndTemplatesInHeaders() throws Exception {
    Reply r = get("tempo");
    assertEquals(200, r.status());
    Feed feed = feed(r);
    assertEquals("Talsatra", feed.getGenerator().getText());
    assertEquals("tempo/users/admin/about", feed.getLink("x-me-about").getHref().toString());
    assertEquals("2", feed.getLink("tasks").getSimpleExtension(new QName("urn:talsatra:types", "count")));
    // applications by name: Field Ops, then Warehouse
    assertEquals("Warehouse", feed.getLinks().get(feed.getLinks().size() - 1).getTitle());
    assertEquals("[{\"urlStub\":\"operations\",\"name\":\"Operations\"}]", ext(r, "sites"));
    assertEquals("1024", ext(r, "maxFileSize"));
    assertEquals("operations", new JSONObject(ext(r, "userStartPage")).getString("urlStub"));
    assertEquals("true", ext(r, "tempoUser"));
    assertTrue(r.header("Link"), r.header("Link").contains("/suite/rest/pushnotifications/register>; rel=\"x-register\""));
  }

  @Test
  public void sessionDescribesTheUserWithLocaleMapsAndPageOfflineFlags() throws Exception {
    Reply r = get("session?siteUrlStub=operations&mobileSignin=yes");
    JSONObject s = new JSONObject(r.body());
    assertEquals("Ada", s.getString("firstName"));
    assertEquals("Field Operations", s.getString("serverName"));
    assertEquals("M/d/yy", s.getJSONObject("localeMaps").getJSONObject("date").getString("en-US"));
    assertEquals("dd.MM.yy", s.getJSONObject("localeMaps").getJSONObject("date").getString("de-DE"));
    assertEquals(",", s.getJSONObject("localeMaps").getJSONObject("decimalSeparator").getString("de-DE"));
    JSONArray pages = s.getJSONArray("sites").getJSONObject(0).getJSONArray("pages");
    StringBuilder flags = new StringBuilder();
    for (int i = 0; i < pages.length(); i++) {
      flags.append(pages.getJSONObject(i).getJSONObject("foreignAttributes").getString("offline")).append(' ');
    }
    // only the second page (Onboard) starts an offline-enabled process model
    assertEquals("false true false false ", flags.toString());
    assertTrue(s.getString("uriTemplates").contains("x-register"));
    assertEquals("operations", s.getString("siteUrlStub"));
    assertEquals("yes", s.getString("signinParameter"));
    assertTrue(s.getBoolean("tempoUser"));
  }

  @Test
  public void siteAsPlainJsonHasBrandingVisibilityAndNavigation() throws Exception {
    JSONObject site = new JSONObject(get("site/operations", "Accept", "application/json").body());
    assertEquals("#2322f0", site.getJSONObject("branding").getString("accentColor"));
    assertTrue(site.getBoolean("showTempo"));
    assertTrue(site.getBoolean("showTasks"));
    assertEquals("operations/nav", new JSONObject(site.getString("nav")).getJSONObject("ui").getString("label"));
    assertEquals("Open Sans", site.getJSONObject("customTypeface").getJSONObject("bodyText").getString("typefaceName"));
  }

  @Test
  public void siteAsFeedHasBrandingTaskCountAndBodyTemplates() throws Exception {
    Reply r = get("site/operations", "X-Talsatra-User", "omar.ali", "X-Talsatra-Features", "bodyUriTemplates,relativeUriTemplates");
    assertEquals(200, r.status());
    assertEquals("SQUARED", new JSONObject(ext(r, "branding")).getString("inputShape"));
    assertEquals("false", ext(r, "siteTempoVisibility"));
    assertEquals("true", ext(r, "tasksInSiteVisibility"));
    assertEquals("0", ext(r, "processTaskCount"));
    String templates = feed(r).getSimpleExtension(new QName("urn:talsatra:tempo", "uriTemplates"));
    assertTrue(templates.contains("x-data-request"));
    assertFalse(templates.contains("x-tasks-offline"));
    assertNull(r.header("Link"));
  }

  @Test
  public void unknownSiteFails() throws Exception {
    Reply r = get("site/nowhere", "Accept", "application/json");
    assertEquals(500, r.status());
    assertEquals("GENERIC_ERROR", new JSONObject(r.body()).getString("error"));
  }
}
