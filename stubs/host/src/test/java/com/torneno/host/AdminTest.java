package com.torneno.host;

import static com.torneno.host.HostClient.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.torneno.host.HostClient.Reply;
import com.torneno.platform.PlatformData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

public class AdminTest {
  private static final String WAREHOUSE_APP = "deployment/000a1b2c-0000-4000-8000-000000000001/";
  private static final String ICF_METRIC = "appdesigner.deploymentsView.detailsPage.downloadICF";
  @ClassRule
  public static final HostClient HOST = new HostClient();

  private static Reply call(String path, String form, String... headers) throws Exception {
    return HOST.call(form == null ? "GET" : "POST", path, "application/x-www-form-urlencoded", form, headers);
  }

  private static String schema(String... params) throws Exception {
    StringBuilder form = new StringBuilder("dataStoreId=1");
    for (int i = 0; i < params.length; i += 2) {
      form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
    }
    Reply reply = call("datastore/schema", form.toString());
    assertEquals(reply.body(), 200, reply.status());
    assertEquals("attachment; filename=\"Warehouse%20DDL.sql\"", reply.header("Content-Disposition"));
    return reply.body();
  }

  private static String cdt(String typeName, String elements) {
    String xsd = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:com:acme:warehouse\">"
        + "<xsd:complexType name=\"" + typeName + "\"><xsd:sequence>" + elements + "</xsd:sequence></xsd:complexType></xsd:schema>";
    return Base64.getEncoder().encodeToString(xsd.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void icfDownloadHasNoSensitiveValues() throws Exception {
    long before = count(ICF_METRIC);
    Reply icf = call(WAREHOUSE_APP + "icf", null);
    assertEquals(200, icf.status());
    assertEquals("attachment; filename=Warehouse%20App.properties", icf.header("Content-Disposition"));
    assertTrue(icf.body().contains("connectedSystem._a-0001.username=wh_service\nconnectedSystem._a-0001.password=\n"
        + "connectedSystem._a-0001.apiKeyValue=\n"));
    assertFalse(icf.body().contains("Wh-S3cret"));
    assertEquals(before + 1, count(ICF_METRIC));
  }

  @Test
  public void icfOfUnknownDeploymentIsForbidden() throws Exception {
    assertEquals(403, call("deployment/no-such-deployment/icf", null).status());
  }

  @Test
  public void deploymentPluginsZipHoldsItsPlugins() throws Exception {
    Reply direct = call(WAREHOUSE_APP + "pluginsZip", null);
    assertEquals("attachment; filename=\"Warehouse%20App%20Plug-ins.zip\"", direct.header("Content-Disposition"));
    assertEquals(List.of("warehouse-tools-1.2.0.jar", "barcodes-2.0.1.jar"), direct.zipEntries());
    Reply external = call("deployment/000a1b2c-0000-4000-8000-000000000002/pluginsZip", null);
    assertEquals("attachment; filename=\"Field%20App%20Plug-ins.zip\"", external.header("Content-Disposition"));
    assertEquals(List.of("barcodes-2.0.1.jar"), external.zipEntries());
  }

  @Test
  public void deploymentWithoutPluginsZipDocumentFails() throws Exception {
    Reply reply = call("deployment/000a1b2c-0000-4000-8000-000000000003/pluginsZip", null);
    assertEquals(500, reply.status());
    assertTrue(reply.body().contains("\"error\":\"DESIGN_DEPLOYMENT_NON_EXISTENT_PLUGIN_ZIP_DOC\""));
  }

  @Test
  public void adminPluginsZipHoldsTheNamedPlugins() throws Exception {
    Reply reply = call("administrationconsole/pluginsZip?pluginKeys=com.acme.barcodes,com.acme.warehouse-tools", null);
    assertEquals(200, reply.status());
    assertTrue(reply.header("Content-Disposition"), reply.header("Content-Disposition").matches(
        "attachment; filename=\"Field%20Operations%20Plug-ins%20-%20\\d{4}-\\d\\d-\\d\\d_\\d{4}\\.zip\""));
    assertEquals(List.of("barcodes-2.0.1.jar", "warehouse-tools-1.2.0.jar"), reply.zipEntries());
    // a plugin without files fails the download instead of ending a shorter archive
    assertEquals(500, call("administrationconsole/pluginsZip?pluginKeys=com.acme.barcodes,com.acme.none", null).status());
  }

  @Test
  public void adminPluginsZipNeedsTheFeatureAndAnAdministrator() throws Exception {
    String path = "administrationconsole/pluginsZip?pluginKeys=com.acme.barcodes";
    assertEquals(500, call(path, null, "X-Talsatra-User", "jane.doe").status());
    ArrayNode toggles = (ArrayNode) PlatformData.get("featureToggles");
    ArrayNode saved = toggles.deepCopy();
    toggles.removeAll();
    try {
      assertEquals(500, call(path, null).status());
    } finally {
      toggles.addAll(saved);
    }
  }

  @Test
  public void schemaDdlOfTheStoredEntities() throws Exception {
    assertEquals("-- Data store Warehouse\nCREATE TABLE IF NOT EXISTS `Order` (\n  `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,\n"
        + "  `item` VARCHAR(255),\n  `quantity` VARCHAR(255),\n  `requestedBy` VARCHAR(255)\n);\n", schema());
  }

  @Test
  public void schemaDdlOfAnUploadedXsd() throws Exception {
    assertEquals("-- Data store Warehouse\nALTER TABLE `Order` ADD COLUMN `dueDate` DATE;\n"
        + "CREATE TABLE IF NOT EXISTS `Supplier` (\n  `id` INT,\n  `name` VARCHAR(255)\n);\n", schema("xsdFileDocId", "502"));
  }

  @Test
  public void schemaDdlOfAnEncodedCdtSchema() throws Exception {
    String elements = "<xsd:element name=\"id\" type=\"xsd:int\"/><xsd:element name=\"priority\" type=\"xsd:int\"/>";
    assertEquals("-- Data store Warehouse\nALTER TABLE `Order` ADD COLUMN `priority` INT;\n",
        schema("encodedDatatypeXsd", cdt("Order", elements)));
  }

  @Test
  public void schemaDdlOfADeletedCdtFails() throws Exception {
    assertEquals(500, call("datastore/schema", "dataStoreId=1&encodedDatatypeXsd=" + URLEncoder.encode(cdt("Gone", ""),
        StandardCharsets.UTF_8)).status());
  }
}
