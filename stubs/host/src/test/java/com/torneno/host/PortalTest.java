package com.torneno.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;
import com.torneno.process.engine.ProcessEngine;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;

public class PortalTest {
  private static final String DOC_UUID = "0007f6a7-0000-4000-8000-000000000001";
  private static final String MODEL_UUID = "0005e8a1-2f3c-4b7d-9a10-5c1d2e3f4a51";
  @ClassRule
  public static final HostClient HOST = new HostClient();

  private static Reply call(String path, String type, String body, String... headers) throws Exception {
    return HOST.call(body == null ? "GET" : "POST", path, type, body, headers);
  }

  private static String sheet(Reply r) throws Exception {
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.bytes()));
    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
      if (e.getName().equals("xl/worksheets/sheet1.xml")) {
        return new String(zip.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|");
      }
    }
    throw new AssertionError("no sheet");
  }

  private static Reply json(String path, String body, String... headers) throws Exception {
    return call(path, "application/json", body, headers);
  }

  private static Reply upload(String filename, String content) throws Exception {
    String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n" + content + "\r\n--b--\r\n";
    return call("portals/documents/upload", "multipart/form-data; boundary=b", body);
  }

  private static Reply export(String path, String bindings) throws Exception {
    String state = Base64.getEncoder().encodeToString(bindings.getBytes(StandardCharsets.UTF_8));
    return call("dataexport/" + path, "application/x-www-form-urlencoded", "exportBindings=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
  }

  @Test
  public void uploadedFileIsSubmittedToItsFolderOnce() throws Exception {
    Reply uploaded = upload("note.txt", "hello portal");
    assertEquals(200, uploaded.status());
    long id = new JSONArray(uploaded.body()).getJSONObject(0).getLong("id");
    assertEquals(200, json("portals/documents/submitUploads", "{\"" + id + "\": {\"documentName\": \"note\", \"target\": 500}}").status());
    Reply again = json("portals/documents/submitUploads", "{\"" + id + "\": {\"target\": 500}}");
    assertEquals(404, again.status());
    assertEquals("INLINE_FILE_UPLOAD_INVALID_DOCUMENT", new JSONObject(again.body()).getString("errorMessage"));
    String uuid = new JSONArray(uploaded.body()).getJSONObject(0).getString("uuid");
    JSONObject info = new JSONObject(call("portals/documents/info/" + uuid, null, null).body());
    assertEquals("Manuals", info.getString("folderName"));
    assertEquals(12, info.getInt("size"));
  }

  @Test
  public void blockedExtensionIsRefused() throws Exception {
    Reply refused = upload("tool.exe", "MZ");
    assertEquals(400, refused.status());
    assertEquals("INLINE_FILE_UPLOAD_BLOCKED_EXTENSION", new JSONObject(refused.body()).getString("error"));
  }

  @Test
  public void documentDownloadsFreeTheirSlot() throws Exception {
    for (int i = 0; i < 3; i++) {
      Reply current = call("portals/documents/download/501", null, null);
      assertEquals("Wear gloves and goggles.\n", current.body());
      assertEquals("attachment; filename=\"safety-manual.txt\"", current.c().getHeaderField("Content-Disposition"));
    }
    Reply first = call("portals/documents/download/" + DOC_UUID + "/0", null, null);
    assertEquals("Wear gloves.\n", first.body());
    assertEquals("attachment; filename=\"safety-manual (version 1).txt\"", first.c().getHeaderField("Content-Disposition"));
    assertEquals(DOC_UUID, call("portals/documents/get-uuid/501", null, null).body());
    assertEquals(2, new JSONObject(call("portals/documents/info/501", null, null).body()).getInt("totalNumberOfVersions"));
  }

  @Test
  public void unknownDocumentIsNotFound() throws Exception {
    assertEquals(404, call("portals/documents/download/999", null, null).status());
    assertEquals(404, call("portals/documents/info/999", null, null).status());
    assertEquals(404, call("portals/documents/get-uuid/999", null, null).status());
  }

  @Test
  public void disabledPortalsAnswerNotFound() throws Exception {
    ArrayNode toggles = (ArrayNode) PlatformData.get("featureToggles");
    toggles.removeAll();
    try {
      assertEquals(404, call("portals/documents/info/501", null, null).status());
      assertEquals(404, json("portals/records/record-query", "{}").status());
    } finally {
      toggles.add("portals");
    }
  }

  @Test
  public void recordQueryReadsRowsOfTheCurrentVersion() throws Exception {
    String query = "{\"queryRecordTypeParameters\": {\"recordType\": \"orders\", \"fields\": [\"item\"], \"filters\": {\"requestedBy\": \"jane.doe\"}},"
        + " \"recordTypeVersionUuid\": \"%s\"}";
    Reply rows = json("portals/records/record-query", String.format(query, "0006e5f6-0000-4000-8000-0000000000a1"));
    assertEquals("{\"startIndex\":1,\"batchSize\":1,\"totalCount\":1,\"data\":[{\"item\":\"Bolts\"}]}", rows.body());
    Reply mismatch = json("portals/records/record-query", String.format(query, "stale"));
    assertEquals(400, mismatch.status());
    assertEquals("stale", new JSONObject(mismatch.body()).getString("requestedVersionUuid"));
  }

  @Test
  public void gridExportWritesTheRequestedColumnsAfterFailedExports() throws Exception {
    for (int i = 0; i < 3; i++) {
      assertEquals(500, json("portals/records/download-grid", "not json").status());
    }
    Reply grid = json("portals/records/download-grid", "{\"documentName\": \"orders\", \"source\": \"orders\", \"columnsExpression\": \"item, quantity\","
        + " \"totalCount\": 2, \"sortInfo\": {\"field\": \"quantity\", \"ascending\": false}}");
    assertEquals("attachment; filename=\"orders.xlsx\"", grid.c().getHeaderField("Content-Disposition"));
    assertEquals("|item|quantity|Bolts|500|Safety gloves|40|", sheet(grid));
  }

  @Test
  public void urlKeysNeedAPortalApiKey() throws Exception {
    String body = "[{\"portalUuid\": \"000a1b2c-0000-4000-8000-000000000001\", \"version\": 2}]";
    Reply keys = json("portals/urlkeys/fetchUrlKeys", body, "Talsatra-API-Key", "portal-api-key-1");
    assertEquals(2, new JSONArray(keys.body()).getJSONObject(0).getInt("version"));
    assertEquals(401, json("portals/urlkeys/fetchUrlKeys", body, "Talsatra-API-Key", "user-api-key-1").status());
    assertEquals(401, json("portals/urlkeys/fetchUrlKeys", body, "Talsatra-API-Key", "unknown").status());
  }

  @Test
  public void startProcessRunsTheSmartServiceAndKeepsServing() throws Exception {
    int started = ProcessEngine.startedProcesses().size();
    for (int i = 0; i < 3; i++) {
      Reply reply = json("portals/process/startProcess", "{\"ProcessModel\": \"" + MODEL_UUID + "\", \"ProcessParameters\": {\"employeeName\": \"Kim\"}}");
      JSONObject result = new JSONObject(reply.body());
      assertTrue(result.getBoolean("success"));
      assertEquals("Kim", result.getJSONObject("ProcessInfo").getJSONObject("pv").getString("employeeName"));
    }
    assertEquals(started + 3, ProcessEngine.startedProcesses().size());
    Reply failed = json("portals/process/startProcess", "{\"ProcessModel\": \"" + MODEL_UUID + "\", \"ProcessParameters\": \"Kim\"}");
    assertFalse(new JSONObject(failed.body()).getBoolean("success"));
    assertEquals(500, json("portals/process/startProcess", "{\"ProcessModel\": \"unknown\"}").status());
  }

  @Test
  public void dataExportsRecordListGridAndTranslationSet() throws Exception {
    String common = "\"filters\": null, \"appliedUserFilters\": null, \"facetOptionGroups\": null, \"sortInfo\": null, \"totalCount\": 10, ";
    Reply list = export("download", "{\"documentName\": \"orders\", \"source\": \"orders\", " + common + "\"searchQuery\": \"drum\","
        + " \"siteUrlStub\": \"operations\", \"groupUrlStub\": \"\", \"pageUrlStub\": \"orders\", \"fieldQueryInfos\": [\"id\", \"item\"]}");
    assertEquals("|id|item|2|Cable drum|", sheet(list));
    Reply grid = export("download-grid", "{\"documentName\": \"grid\", \"source\": \"orders\", " + common + "\"searchQuery\": \"glove\","
        + " \"siteUrlStub\": \"\", \"groupUrlStub\": \"\", \"pageUrlStub\": \"\", \"isRecordList\": 0, \"relatedRecordData\": null,"
        + " \"columnsExpression\": \"item,requestedBy\", \"batchSize\": null, \"additionalBindings\": null}");
    assertEquals("|item|requestedBy|Safety gloves|lena.berg|", sheet(grid));
    Reply strings = export("download-grid-translation", "{\"documentName\": \"strings\", \"source\": \"\", " + common + "\"searchQuery\": \"\","
        + " \"selectedStringsIds\": null, \"translationSetName\": \"Orders UI\", \"setColumns\": [\"translatorNotes\", \"lastModified\"],"
        + " \"localeColumns\": [\"1\", \"3\"], \"defaultLocale\": \"1\", \"fromDate\": null, \"toDate\": null, \"needsTranslationsOnly\": 1}");
    assertEquals("|uuid|English (United States) (Primary)locale-1|German (Austria)locale-3|translatorNotes|"
        + "000b2c3d-0000-4000-8000-000000000011|Orders|Page title|", sheet(strings));
    assertEquals(500, export("download", "{}").status());
  }
}
