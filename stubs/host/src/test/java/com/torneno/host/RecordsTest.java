package com.torneno.host;

import static com.torneno.host.HostClient.opaque;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class RecordsTest {
  private static final String TV = "application/vnd.talsatra.tv+json";
  private static final String ORDER = "0006e5f6-0000-4000-8000-000000000001";
  @ClassRule
  public static final HostClient HOST = new HostClient();

  @BeforeClass
  public static void configure() {
    config("SuiteConfiguration").put("webInfPath", "src/main/webapp/WEB-INF");
  }

  private static ObjectNode config(String name) {
    return PlatformData.section("configuration").withObject("/" + name);
  }

  private static Reply call(String method, String path, String type, String body, String... headers) throws Exception {
    return HOST.call(method, path, type, body, headers);
  }

  private static Reply get(String path, String... headers) throws Exception {
    return HOST.get(path, headers);
  }

  private static String xml(String id, String name) {
    return "<recordType" + (id == null ? "" : " id=\"" + id + "\"") + "><urlStub>shipments</urlStub><name>" + name
        + "</name><replicaEnabled>false</replicaEnabled><field name=\"carrier\" type=\"STRING\"/></recordType>";
  }

  @Test
  public void recordTypesAreListedCreatedReadUpdatedAndDeleted() throws Exception {
    assertTrue(get("recordtypes/").body().contains("<urlStub>orders</urlStub>"));
    Reply created = call("POST", "recordtypes/", "application/xml", xml(null, "Shipment"));
    assertTrue(created.body(), created.body().contains("<recordType id=\"2\">"));
    assertTrue(get("recordtypes/2").body().contains("<field name=\"carrier\" type=\"STRING\"/>"));
    assertTrue(call("PUT", "recordtypes/2", "application/xml", xml("2", "Parcel")).body().contains("<name>Parcel</name>"));
    assertEquals("Parcel", PlatformData.get("recordTypes").get(1).path("name").asText());
    assertEquals(204, call("DELETE", "recordtypes/2", null, null).status());
    assertEquals(1, PlatformData.get("recordTypes").size());
  }

  @Test
  public void updateWithAnotherIdFails() throws Exception {
    Reply reply = call("PUT", "recordtypes/1", "application/xml", xml("7", "Order"));
    assertEquals(500, reply.status());
    assertEquals("Order", PlatformData.get("recordTypes").get(0).path("name").asText());
  }

  @Test
  public void chosenTypesSyncThenReportTheirStatus() throws Exception {
    String lines = get("recordtypes/sync/recordType/orders,parts").body();
    assertTrue(lines, lines.startsWith("Record Sync Completed! (Record Type: \"Order\") (Quartz Job Reset: true)"));
    assertTrue(lines, lines.contains("Record Sync Failed! (Record Type: \"parts\") (Quartz Job Reset: false)"));
    assertEquals(3, PlatformData.get("recordReplicas").path(ORDER).size());
    JSONObject status = new JSONArray(get("recordtypes/sync/status?startTime=0").body()).getJSONObject(0);
    assertEquals("Order/COMPLETED/3/3", status.getString("recordTypeName") + "/" + status.getString("status") + "/"
        + status.getString("totalRowsToSync") + "/" + status.getString("syncedRowCount"));
    status = new JSONArray(get("recordtypes/sync/status?startTime=" + Long.MAX_VALUE).body()).getJSONObject(0);
    assertEquals("REQUESTED/?", status.getString("status") + "/" + status.getString("syncedRowCount"));
  }

  @Test
  public void syncOfAllRedirectsToTheStatusPage() throws Exception {
    Reply reply = get("recordtypes/sync/all");
    assertEquals(307, reply.status());
    assertTrue(reply.c().getHeaderField("Location").matches(".*/suite/records/record-data-sync-status.html\\?startTime=\\d+"));
  }

  @Test
  public void syncIsRefusedWhenTheTogglesAreOff() throws Exception {
    config("FeatureToggleConfiguration").put("homeFeaturesEnabled", false);
    try {
      assertEquals(500, get("recordtypes/sync/all").status());
      assertEquals(500, get("recordtypes/sync/recordType/orders").status());
      assertEquals(500, get("recordtypes/sync/status").status());
    } finally {
      config("FeatureToggleConfiguration").put("homeFeaturesEnabled", true);
    }
  }

  @Test
  public void pickerOffersTheFieldsOfAllowedTypes() throws Exception {
    String body = "{\"#t\":\"Variant?list\",\"#v\":[{\"#t\":\"String\",\"#v\":\"" + ORDER + "\"},"
        + "{\"#t\":\"String?list\",\"#v\":[\"order\"]},null,null,null,{\"#t\":\"Integer?list\",\"#v\":[3]},null,null,"
        + "{\"#t\":\"String?list\",\"#v\":[\"Requested By\"]},null,null,null,{\"#t\":\"Integer\",\"#v\":1}]}";
    JSONArray choices = new JSONObject(call("POST", "recordcomponents/picker/getChoices", TV, body).body()).getJSONArray("#v");
    assertEquals(2, choices.length());
    assertEquals("Item order.item 3 false", text(choices.getJSONObject(0)));
    assertEquals("Requested By order.requestedBy 3 true", text(choices.getJSONObject(1)));
  }

  @Test
  public void pickerOffersTheFieldsOfAnUnsavedRecordType() throws Exception {
    String body = "{\"#t\":\"Variant?list\",\"#v\":[{\"#t\":\"String\",\"#v\":\"new\"},null,null,null,null,null,"
        + "{\"#t\":\"Integer\",\"#v\":1},null,null,null,{\"#t\":\"DesignerDtoRecordType\",\"uuid\":\"new\","
        + "\"fieldNames\":[\"dueOn\"],\"fieldTypes\":[\"TIMESTAMP\"]}]}";
    JSONObject choice = new JSONObject(call("POST", "recordcomponents/picker/getChoices", TV, body).body()).getJSONArray("#v").getJSONObject(0);
    assertEquals("dueOn dueOn", choice.getString("label") + " " + choice.getString("value"));
    assertFalse(choice.has("typeId"));
  }

  @Test
  public void pickerWithoutParametersFails() throws Exception {
    assertEquals(500, call("POST", "recordcomponents/picker/getChoices", TV, "").status());
  }

  private static String text(JSONObject choice) {
    return choice.getString("label") + " " + choice.getString("value") + " " + choice.get("typeId") + " " + choice.get("selected");
  }

  @Test
  public void systemTypesAfterAnIdComeWithTheirReferences() throws Exception {
    JSONArray types = new JSONArray(get("sailenvironment/types?lastTypeId=160").body());
    JSONObject byId = new JSONObject();
    types.forEach(t -> byId.put(String.valueOf(((JSONObject) t).getLong("id")), t));
    assertEquals("{urn:talsatra:types}DesignerDtoRecordType", byId.getJSONObject("161").getString("name"));
    assertEquals(3, byId.getJSONObject("1003").getLong("typeof"));
    assertTrue(types.toList().stream().allMatch(t -> ((Number) ((java.util.Map<?, ?>) t).get("id")).longValue() > 160));
  }

  @Test
  public void bundlesComeInTheAskedLanguage() throws Exception {
    JSONObject bundles = new JSONObject(get("sailenvironment/i18nbundles?language=de&country=DE").body());
    assertEquals(10, bundles.length());
    assertEquals("Heute", bundles.getJSONObject("text.java.com.torneno.core.Localization").getString("date.today"));
    assertEquals("Untitled folder", bundles.getJSONObject("com.torneno.content.util.ContentUtils").getString("folder.untitled"));
  }

  @Test
  public void workingCalendarsAreListed() throws Exception {
    JSONObject calendars = new JSONObject(get("sailenvironment/calendars").body());
    assertEquals("Europe/Berlin", calendars.getJSONObject("berlin-office").getString("timeZone"));
  }

  @Test
  public void systemRulesAreBundledOnceAndNotResentToAClientThatHasThem() throws Exception {
    Reply reply = get("sailenvironment/sysrules");
    assertEquals("1.0.0", reply.c().getHeaderField("X-Talsatra-Offline-Bundle-Version"));
    List<String> names = reply.zipEntries();
    assertEquals(List.of("SYSTEM_SYSRULES_textJoin.xml", "SYSTEM_SYSRULES_daysBetween.xml", "SYSTEM_SYSRULES_listDistinct.xml",
        "SYSTEM_SYSRULES_cardChoice.xml", "SYSTEM_SYSRULES_legacyPad.xml").stream().sorted().toList(), names.stream().sorted().toList());
    assertArrayEquals(reply.bytes(), get("sailenvironment/sysrules").bytes());
    assertEquals(1, PlatformData.get("documents").findValues("extension").stream().filter(x -> x.asText().equals("zip")).count());
    assertEquals(304, get("sailenvironment/sysrules", "X-Talsatra-Offline-Bundle-Version", "1.0.0").status());
  }

  @Test
  public void systemRulesWithoutPackagesAreNotBuilt() throws Exception {
    config("SuiteConfiguration").put("talsatraVersion", "0.9").put("webInfPath", "no-such-dir");
    try {
      Reply reply = get("sailenvironment/sysrules");
      assertEquals("500 DYNAMIC_OFFLINE_RULE_BUNDLE_NOT_BUILT", reply.status() + " " + reply.body());
    } finally {
      config("SuiteConfiguration").put("talsatraVersion", "1.0.0").put("webInfPath", "src/main/webapp/WEB-INF");
    }
  }

  private static String nodes(String uuid, long typeId) {
    return "hierarchynavigator/getnodes/" + opaque(uuid) + "/" + typeId;
  }

  @Test
  public void aSiteNodeGroupsItsRelatedObjects() throws Exception {
    JSONObject site = new JSONObject(get(nodes("0003b2c3-0000-4000-8000-000000000001", 204)).body());
    assertEquals("Operations", site.getString("name"));
    JSONObject category = site.getJSONArray("children").getJSONObject(1);
    assertEquals("category recordTypes", category.getString("nodeType") + " " + category.getString("name"));
    assertEquals(true, category.getJSONArray("children").getJSONObject(0).getBoolean("isDataSource"));
  }

  @Test
  public void aReportNodeListsItsRelatedObjects() throws Exception {
    JSONObject report = new JSONObject(get(nodes("0004c3d4-0000-4000-8000-000000000001", 205)).body());
    assertEquals("OPS_HomePage", report.getJSONArray("children").getJSONObject(0).getString("name"));
  }

  @Test
  public void anUnknownObjectIsForbidden() throws Exception {
    assertEquals(403, get(nodes("0004c3d4-0000-4000-8000-000000000001", 201)).status());
  }

  @Test
  public void logosForThePickerAndTheDialogBox() throws Exception {
    Reply picker = get("platform/connectedsystems/OracleConnectedSystem/logo?location=picker");
    assertEquals("image/svg+xml", picker.c().getContentType());
    assertTrue(picker.body().contains("width=\"24\""));
    assertTrue(get("platform/connectedsystems/OracleConnectedSystem/logo?location=dialogBox").body().contains("width=\"64\""));
    Reply banner = get("platform/connectedsystems/OracleConnectedSystem/logo?location=banner");
    assertEquals(400, banner.status());
    assertTrue(banner.body().startsWith("banner is not a valid argument."));
  }

  @Test
  public void aRecordEntryLinksItsDashboardsButTheSummary() throws Exception {
    String entry = get("platform/records/orders/2", "Accept", "application/atom+xml").body();
    assertTrue(entry, entry.contains("<title type=\"text\">Cable drum</title>"));
    assertTrue(entry, entry.contains("rel=\"x-filter-dashboard-deliveries\""));
    assertFalse(entry, entry.contains("x-filter-dashboard-summary"));
  }
}
