// The host's part: supplies @MultipartFormParam FileParts, the multipart/form-data parts by name (null when absent).
package com.torneno.host;

import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;
import com.torneno.common.web.ThreadLocalRequest;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

final class MultipartFormParamProvider implements InjectableProvider<MultipartFormParam, Type> {
  private static final String PARTS = MultipartFormParamProvider.class.getName();

  @Override
  public ComponentScope getScope() {
    return ComponentScope.PerRequest;
  }

  @Override
  public Injectable<FilePart> getInjectable(ComponentContext ic, MultipartFormParam a, Type t) {
    if (t != FilePart.class) {
      return null;
    }
    return new AbstractHttpContextInjectable<FilePart>() {
      @Override
      public FilePart getValue(HttpContext c) {
        for (FileItem item : parts(c)) {
          if (item.getFieldName().equals(a.value())) {
            return item::getInputStream;
          }
        }
        return null;
      }
    };
  }

  @SuppressWarnings("unchecked")
  private static List<FileItem> parts(HttpContext c) {
    return (List<FileItem>) c.getProperties().computeIfAbsent(PARTS, k -> {
      try {
        return new ServletFileUpload(new DiskFileItemFactory()).parseRequest(ThreadLocalRequest.get());
      } catch (FileUploadException e) {
        throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
      }
    });
  }
}
