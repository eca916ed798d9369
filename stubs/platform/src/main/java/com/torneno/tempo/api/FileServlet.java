// Stand-in for the platform's upload servlet: each file becomes a document without a folder (temporary);
// the answer lists their ids, names and sizes. Files over the data file's fileUpload.maxSizeBytes are refused.
package com.torneno.tempo.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.content.ExtendedContentService;
import com.torneno.platform.ContentStore;
import com.torneno.platform.PlatformData;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileServlet {
  public static JSONArray upload(ExtendedContentService ecs, OpaqueUrlBuilder opaqueUrlBuilder, List<FileItem> items)
      throws NoKcIdException, MaxSizeExceededException, PrivilegeException {
    long maxSize = PlatformData.get("fileUpload").path("maxSizeBytes").asLong(Long.MAX_VALUE);
    JSONArray result = new JSONArray();
    for (FileItem item : items) {
      if (item.getSize() > maxSize) {
        throw new MaxSizeExceededException(maxSize);
      }
    }
    for (FileItem item : items) {
      if (!item.isFormField()) {
        String filename = FilenameUtils.getName(item.getName());
        JsonNode doc = ContentStore.upload(FilenameUtils.getBaseName(filename), FilenameUtils.getExtension(filename), item.get(),
            PlatformData.currentUser());
        result.put(new JSONObject().put("id", doc.path("id").asLong()).put("uuid", doc.path("uuid").asText())
            .put("name", filename).put("size", item.getSize()));
      }
    }
    return result;
  }

  public static class NoKcIdException extends Exception {
  }

  public static class MaxSizeExceededException extends Exception {
    private final long maxSize;

    public MaxSizeExceededException(long maxSize) {
      this.maxSize = maxSize;
    }

    public long getMaxSize() {
      return maxSize;
    }
  }
}
