// Stand-in for the platform's deployment service: the data file's "deployments" [{uuid, name, type, pluginJarsDocId,
// icf: {name, extension, updated, content}}]; null for an unknown deployment or one without an ICF.
package com.torneno.designdeployments.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.designdeployments.persistence.Deployment;
import com.torneno.designdeployments.persistence.DeploymentType;
import com.torneno.platform.ContentStore;
import com.torneno.suiteapi.knowledge.Document;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;

public interface DeploymentService {
  static JsonNode entry(String deploymentUuid) {
    return ContentStore.find("deployments", "uuid", deploymentUuid);
  }

  default Deployment get(String deploymentUuid) {
    JsonNode d = entry(deploymentUuid);
    return d == null ? null : new Deployment(deploymentUuid, d.path("name").asText(),
        DeploymentType.valueOf(d.path("type").asText("DIRECT")), d.hasNonNull("pluginJarsDocId") ? d.get("pluginJarsDocId").asLong() : null);
  }

  default IcfDocumentAndData getDecryptedIcf(String deploymentUuid) {
    JsonNode d = entry(deploymentUuid);
    if (d == null || !d.has("icf")) {
      return null;
    }
    JsonNode icf = d.get("icf");
    byte[] data = icf.path("content").asText().getBytes(StandardCharsets.UTF_8);
    Document doc = new Document(icf.path("name").asText(), icf.path("extension").asText("properties"), data);
    doc.setUpdatedTimestamp(Timestamp.from(Instant.parse(icf.path("updated").asText(Instant.EPOCH.toString()))));
    return new IcfDocumentAndData(data, doc);
  }
}
