// Stand-in for the platform's plug-in configuration: the data file's "plugins" {key: [jar paths]}, a relative path
// taken from the working directory or the nearest parent that has it; an unknown key has no files.
package com.torneno.plugins.cfg;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public interface PluginConfigurationService {
  default List<File> getPluginFilesForKeys(List<String> pluginKeys) {
    List<File> files = new ArrayList<>();
    for (String key : pluginKeys) {
      for (JsonNode path : PlatformData.get("plugins").path(key)) {
        Path file = Paths.get(path.asText());
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null && !file.isAbsolute(); dir = dir.getParent()) {
          if (Files.exists(dir.resolve(file))) {
            file = dir.resolve(file);
          }
        }
        files.add(file.toFile());
      }
    }
    return files;
  }
}
