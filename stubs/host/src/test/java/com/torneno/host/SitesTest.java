package com.torneno.host;

import static com.torneno.host.HostClient.count;
import static com.torneno.host.HostClient.opaque;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;
import com.torneno.process.engine.ProcessEngine;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

public class SitesTest {
  private static final String TV = "application/vnd.talsatra.tv+json";
  private static final String ORDER_2 = opaque("orders/2");
  @ClassRule
  public static final HostClient HOST = new HostClient();

  /** The UI's text fields, by _cId, plus its label, uuid and context. */
  private static Map<String, String> ui(Reply reply) {
    JSONObject ui = reply.json();
    Map<String, String> fields = new HashMap<>();
    JSONArray contents = ui.getJSONObject("ui").optJSONArray("contents");
    for (int i = 0; contents != null && i < contents.length(); i++) {
      fields.put(contents.getJSONObject(i).getString("_cId"), contents.getJSONObject(i).optString("value"));
    }
    fields.put("#label", ui.getJSONObject("ui").optString("label"));
    fields.put("#uuid", ui.optString("uuid"));
    fields.put("#context", ui.optString("context"));
    return fields;
  }

  /** The posted form of this UI, its text fields set as given. */
  private static String with(Reply reply, String... idsAndValues) {
    JSONObject ui = reply.json();
    ui.remove("#s");
    JSONArray contents = ui.getJSONObject("ui").getJSONArray("contents");
    for (int i = 0; i < contents.length(); i++) {
      for (int j = 0; j < idsAndValues.length; j += 2) {
        if (contents.getJSONObject(i).getString("_cId").equals(idsAndValues[j])) {
          contents.getJSONObject(i).put("value", idsAndValues[j + 1]);
        }
      }
    }
    return ui.toString();
  }

  private static Reply call(String method, String path, String body, String... headers) throws Exception {
    return HOST.call(method, "sites/" + path, TV, body, headers);
  }

  private static Reply get(String path, String... headers) throws Exception {
    return call("GET", path, null, headers);
  }

  private static Reply post(String path, String body) throws Exception {
    return call("POST", path, body);
  }

  private static void assertError(int status, String code, Reply reply) {
    assertEquals(reply.body(), status, reply.status());
    assertEquals(code, reply.json().getString("error"));
  }

  private static JsonNode lastAudit() {
    JsonNode audit = PlatformData.get("audit").path("sitesUsage");
    return audit.get(audit.size() - 1);
  }

  @Test
  public void locustTemplatesMapRelToTemplate() throws Exception {
    JSONObject templates = get("locust-templates").json();
    assertTrue(templates.getString("x-site-nav").endsWith("/suite/rest/sites/{urlStub}/nav"));
    assertTrue(templates.has("x-report-link-site"));
  }

  @Test
  public void allSitesFlagTheirOfflineActions() throws Exception {
    Reply all = get("all");
    assertNotNull(all.c().getHeaderField("X-Talsatra-Form-Hash"));
    JSONArray pages = all.json().getJSONArray("#v").getJSONObject(0).getJSONArray("pages");
    Map<String, String> offline = new HashMap<>();
    for (int i = 0; i < pages.length(); i++) {
      JSONObject page = pages.getJSONObject(i);
      offline.put(page.getString("urlStub"), page.getJSONObject("@attributes").getJSONObject("@anyAttribute").getString("offline"));
    }
    assertEquals(Map.of("home", "false", "onboard", "true", "orders", "false", "reports", "false"), offline);
  }

  @Test
  public void navigationHeaderEvaluatesForThePageThenReevaluates() throws Exception {
    long timed = count("sites.header.duration");
    Reply nav = get("operations/page/reports.weekly/nav", "x-talsatra-source", "menu");
    Map<String, String> ui = ui(nav);
    assertEquals("operations/nav", ui.get("#label"));
    assertEquals("reports/weekly/menu", ui.get("groupUrlStub") + "/" + ui.get("pageUrlStub") + "/" + ui.get("source"));
    assertTrue(ui.get("reevaluationUri").endsWith("/rest/sites/operations/page/reports.weekly/nav"));
    assertEquals(timed + 1, count("sites.header.duration"));
    Map<String, String> again = ui(post("operations/nav", with(nav)));
    assertEquals(ui.get("#uuid") + " 2", again.get("#uuid") + " " + again.get("#context"));
    assertTrue(again.get("reevaluationUri").endsWith("/rest/sites/operations/nav"));
  }

  @Test
  public void pageInterfaceEvaluatesOnBothRoutes() throws Exception {
    Reply site = get("operations/site");
    Map<String, String> ui = ui(site);
    assertTrue(ui.get("#label").startsWith("a!headerContentLayout("));
    assertEquals("home FULL", ui.get("pageUrlStub") + " " + ui.get("pageWidth"));
    assertTrue(ui.get("reevaluationUri").endsWith("/rest/sites/operations/page/home"));
    assertEquals("VIEW_INTERFACE", lastAudit().path("action").asText());
    assertEquals("2", ui(post("operations/page/home", with(site))).get("#context"));
    Map<String, String> old = ui(get("operations/pages/home/interface"));
    assertEquals("OPS_HomePage", old.get("interface"));
    assertEquals("2", ui(post("operations/pages/home/interface", with(site))).get("#context"));
  }

  @Test
  public void pageInterfaceErrors() throws Exception {
    assertError(404, "SITE_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("nowhere/page/home"));
    assertError(404, "SITE_INVALID_PAGE_ERROR", get("operations/page/nowhere"));
    assertError(404, "SITE_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/page/onboard"));
    ArrayNode pages = (ArrayNode) PlatformData.get("sites").get(0).get("pages");
    pages.addObject().put("urlStub", "gone").put("objectType", "interface").put("objectUuid", "0002a1b2-dead");
    try {
      assertError(500, "INTERFACE_NOT_FOUND", get("operations/page/gone"));
    } finally {
      pages.remove(pages.size() - 1);
    }
  }

  @Test
  public void reportPageEvaluatesItsContainer() throws Exception {
    Reply report = get("operations/pages/reports.weekly/report");
    Map<String, String> ui = ui(report);
    assertEquals("Weekly Orders WIDE", ui.get("report") + " " + ui.get("pageWidth"));
    assertEquals("VIEW_TEMPO_REPORT", lastAudit().path("action").asText());
    assertEquals("2", ui(post("operations/pages/reports.weekly/report", with(report))).get("#context"));
    assertError(500, "UI_CONTAINER_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/pages/home/report"));
  }

  @Test
  public void reportLinkEvaluatesTheReportInThePage() throws Exception {
    long runs = count("report.link.executions");
    Reply link = get("operations/pages/reports.weekly/report/weekly-orders/reportlink");
    Map<String, String> ui = ui(link);
    assertEquals("reports weekly", ui.get("groupUrlStub") + " " + ui.get("pageUrlStub"));
    assertTrue(ui.get("reevaluationUri").endsWith("/rest/sites/operations/pages/reports.weekly/report/weekly-orders/reportlink"));
    assertEquals(runs + 1, count("report.link.executions"));
    assertEquals("STANDARD", ui(get("operations/report/weekly-orders/reportlink")).get("pageWidth"));
    assertEquals("2", ui(post("operations/report/weekly-orders/reportlink", with(link))).get("#context"));
  }

  @Test
  public void actionPageShowsReevaluatesAndSubmitsTheStartForm() throws Exception {
    Reply form = get("operations/pages/onboard/action");
    assertNotNull(form.c().getHeaderField("X-Talsatra-Form-Hash"));
    assertEquals("Onboard Employee monday", ui(form).get("#label") + " " + ui(form).get("startDay"));
    Reply typed = post("operations/pages/onboard/action", with(form, "employeeName", "Mia"));
    assertEquals("Mia 2", ui(typed).get("employeeName") + " " + ui(typed).get("#context"));
    JSONObject started = post("operations/pages/onboard/action", with(typed, "submit", "true")).json();
    long processId = started.getJSONObject("@attributes").getJSONObject("@anyAttribute").getLong("processId");
    assertEquals("Mia", ProcessEngine.process(processId).variables.stream()
        .filter(v -> v.getName().equals("employeeName")).findFirst().get().getValue());
    assertTrue(started.getJSONArray("links").getJSONObject(0).getString("uri").endsWith("/sites/operations/page/onboard"));
    assertEquals("Restock Shelf", ui(post("operations/page/reports.restock/action/102", with(form))).get("#label"));
    assertError(500, "SITE_PROCESS_MODEL_INSUFFICIENT_PRIVILEGES", get("operations/pages/home/action"));
  }

  @Test
  public void startProcessLinkStartsOncePerUserAndCacheKey() throws Exception {
    String path = "operations/page/reports.restock/startProcess/" + opaque("processModel/102");
    long first = post(path + "?cacheKey=k1", "{}").json().getJSONObject("@attributes").getJSONObject("@anyAttribute").getLong("processId");
    JSONObject again = post(path + "?cacheKey=k1", "{}").json();
    assertEquals(first, again.getJSONObject("@attributes").getJSONObject("@anyAttribute").getLong("processId"));
    assertTrue(again.getJSONArray("links").getJSONObject(0).getString("uri").endsWith("/sites/operations/page/reports.restock"));
    assertEquals("Restock Shelf", ProcessEngine.process(first).getName());
    assertNotEquals(first, post(path, "{}").json().getJSONObject("@attributes").getJSONObject("@anyAttribute").getLong("processId"));
    JSONObject otherUser = call("POST", path + "?cacheKey=k1", "{}", "X-Talsatra-User", "omar.ali").json();
    assertNotEquals(first, otherUser.getJSONObject("@attributes").getJSONObject("@anyAttribute").getLong("processId"));
    JSONObject noPage = post("operations/startProcess/" + opaque("processModel/102"), "{}").json();
    assertTrue(noPage.getJSONArray("links").getJSONObject(0).getString("uri").endsWith("/sites/operations"));
    assertError(500, "START_PROCESS_LINK_PROCESS_ERROR", post("operations/startProcess/" + opaque("orders/2"), "{}"));
    assertError(500, "START_PROCESS_LINK_PROCESS_ERROR", post("operations/startProcess", "{}"));
  }

  @Test
  public void recordListPagesListOrSearch() throws Exception {
    long timed = count("urt.recordList.orders");
    Map<String, String> all = ui(get("operations/pages/orders/recordType"));
    assertEquals("view all", all.get("view") + " " + all.get("viewData"));
    assertEquals("sites/operations/page/orders/{view}/{viewData}", all.get("applicationUriTemplate"));
    Map<String, String> search = ui(get("operations/pages/orders/recordType?searchTerm=cable%2520drum"));
    assertEquals("search cable drum", search.get("view") + " " + search.get("viewData"));
    Reply list = get("operations/pages/orders/recordType/orders");
    assertEquals(null, ui(list).get("applicationUriTemplate"));
    assertEquals("2", ui(post("operations/pages/orders/recordType/orders", with(list))).get("#context"));
    assertEquals(timed + 4, count("urt.recordList.orders"));
    assertError(500, "RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/pages/home/recordType"));
  }

  @Test
  public void recordViewsAsAtomFeeds() throws Exception {
    Reply xml = get("operations/record/" + ORDER_2 + "/view/summary", "Accept", "application/atom+xml");
    assertTrue(xml.body().contains("<id>urn:talsatra:record:orders:2</id>"));
    assertTrue(xml.body().contains(">Cable drum</title>"));
    Reply json = get("operations/page/orders/record/" + ORDER_2 + "/view/summary",
        "Accept", "application/atom+json;inlineSail=true");
    assertEquals("urn:talsatra:record:orders:2", json.json().getJSONObject("feed").getString("id"));
    assertEquals("VIEW_RECORD_VIEW orders", lastAudit().path("action").asText() + " " + lastAudit().path("page").asText());
    Reply reeval = post("operations/page/orders/recordType/orders/record/" + ORDER_2 + "/view/summary", "{\"#t\":\"UiConfig\",\"uuid\":\"u1\"}");
    assertEquals("u1", reeval.json().getString("uuid"));
    assertError(404, "RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/record/" + opaque("parts/1") + "/view/summary"));
    assertError(404, "RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/record/" + opaque("orders/99") + "/view/summary"));
    long hidden = count("record.views.accessHiddenView.news");
    assertError(404, "RECORD_CANNOT_ACCESS_DASHBOARD", get("operations/record/" + ORDER_2 + "/view/news"));
    assertEquals(hidden + 1, count("record.views.accessHiddenView.news"));
    ((ObjectNode) PlatformData.get("sites").get(0)).put("showRecordNews", false);
    try {
      assertError(404, "RECORD_TYPE_DATA_NOT_FOUND_INSUFFICIENT_PRIVILEGES", get("operations/record/" + ORDER_2 + "/view/news"));
    } finally {
      ((ObjectNode) PlatformData.get("sites").get(0)).put("showRecordNews", true);
    }
  }

  @Test
  public void recordViewLeftNavEvaluatesTheNavRule() throws Exception {
    Map<String, String> siteless = ui(get("record/" + ORDER_2 + "/view/"));
    assertEquals("a!sitesRecordViewLeftNav(  recordTypeUrlStub: \"orders\",  recordInstanceId: \"2\","
        + "  currentDashboardUrlStub: \"summary\")", siteless.get("#label"));
    assertEquals("false", siteless.get("showRecordNews"));
    Map<String, String> site = ui(get("operations/record/" + ORDER_2 + "/view/summary/views"));
    assertEquals("operations true", site.get("siteUrlStub") + " " + site.get("showRecordNews"));
  }
}
