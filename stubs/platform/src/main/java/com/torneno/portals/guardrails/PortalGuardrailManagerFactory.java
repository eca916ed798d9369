// Stand-in for the platform's portal guardrails: one manager per request kind, each limited to the data file's
// portals.concurrencyLimit requests at once.
package com.torneno.portals.guardrails;

import com.torneno.loadguardrails.GuardrailManager;
import com.torneno.platform.PlatformData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortalGuardrailManagerFactory {
  private final Map<String, GuardrailManager> managers = new ConcurrentHashMap<>();

  private GuardrailManager get(String kind) {
    return managers.computeIfAbsent(kind, k -> new GuardrailManager(PlatformData.get("portals").path("concurrencyLimit").asInt(4)));
  }

  public GuardrailManager forFileUpload() {
    return get("fileUpload");
  }

  public GuardrailManager forFileDownload() {
    return get("fileDownload");
  }

  public GuardrailManager forDocumentInfoDownload() {
    return get("documentInfo");
  }

  public GuardrailManager forQueryRecordType() {
    return get("queryRecordType");
  }

  public GuardrailManager forExportGridData() {
    return get("exportGridData");
  }

  public GuardrailManager forStartProcess() {
    return get("startProcess");
  }

  public GuardrailManager forPortalUrlKeys() {
    return get("portalUrlKeys");
  }
}
