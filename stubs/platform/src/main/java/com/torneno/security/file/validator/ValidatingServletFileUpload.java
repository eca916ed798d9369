// Stand-in for the platform's validating upload parser: a file whose extension is in the data file's
// fileUpload.blockedExtensions ("" for none) is refused.
package com.torneno.security.file.validator;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.file.validator.extension.exceptions.BlockedExtensionException;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;

public class ValidatingServletFileUpload extends ServletFileUpload {
  public ValidatingServletFileUpload(FileItemFactory factory, ServletContext servletContext, SecurityContextProvider securityContextProvider) {
    super(factory);
  }

  @Override
  public List<FileItem> parseRequest(HttpServletRequest request) throws FileUploadException {
    List<FileItem> items = super.parseRequest(request);
    for (FileItem item : items) {
      String extension = item.isFormField() ? null : FilenameUtils.getExtension(item.getName()).toLowerCase();
      for (JsonNode blocked : PlatformData.get("fileUpload").path("blockedExtensions")) {
        if (blocked.asText().equals(extension)) {
          throw new BlockedExtensionException(item.getName(), extension);
        }
      }
    }
    return items;
  }
}
