// Stand-in for the platform's deployment plug-ins zip: the document a deployment's "pluginsZip" [plug-in keys] names,
// a zip of those plug-ins' jar files; empty when the deployment has none.
package com.torneno.designdeployments.plugins;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.content.DocumentFile;
import com.torneno.designdeployments.persistence.Deployment;
import com.torneno.designdeployments.service.DeploymentService;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.plugins.cfg.PluginConfigurationService;
import com.torneno.suiteapi.knowledge.Document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeploymentPluginZipFileAccessor {
  public Optional<DocumentFile> getPluginsZipDocumentFileAsAdmin(Deployment deployment) throws InsufficientPrivilegesException {
    JsonNode keys = DeploymentService.entry(deployment.getUuid()).path("pluginsZip");
    if (!keys.isArray()) {
      return Optional.empty();
    }
    List<String> pluginKeys = new ArrayList<>();
    keys.forEach(k -> pluginKeys.add(k.asText()));
    ByteArrayOutputStream zip = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(zip)) {
      for (File jar : new PluginConfigurationService() { }.getPluginFilesForKeys(pluginKeys)) {
        out.putNextEntry(new ZipEntry(jar.getName()));
        out.write(Files.readAllBytes(jar.toPath()));
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return Optional.of(new DocumentFile(new Document(deployment.getName() + " Plug-ins", "zip", zip.toByteArray())));
  }
}
