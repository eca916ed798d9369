/*
 * Turns input streams, stored documents and zip bodies into JAX-RS responses whose bodies are
 * written lazily through StreamingOutput. Document and zip downloads go through
 * ContentStreamHelper, which receives the body, media type, user agent and file name.
 * filenameToMediaType supplies the document's media type from the servlet context. Document
 * downloads carry a weak entity tag, so a client that already holds the same version gets the
 * precondition response instead of the content.
 */
package com.torneno.rest.shared;

import com.torneno.content.DocumentFile;
import com.torneno.content.FileDownloadService;
import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;
import com.torneno.suiteapi.knowledge.Document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.EntityTag;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

/**
 * Builds file download responses. A Content-Disposition header that the caller already set on the
 * servlet response is kept.
 */
public class ResponseFactory {
  private static final String ZIP = "application/zip";

  private final ServletContext context;
  private final FileDownloadService fileDownloadService;
  private final ContentStreamHelper contentStreamHelper;

  public ResponseFactory(ServletContext context, FileDownloadService fileDownloadService, ContentStreamHelper contentStreamHelper) {
    this.context = context;
    this.fileDownloadService = fileDownloadService;
    this.contentStreamHelper = contentStreamHelper;
  }

  public Response createStreamResponse(InputStream in, MediaType mediaType, HttpServletResponse res, Date lastModified) {
    // The stream is read and closed only when the runtime writes the body, not when the response
    // is built.
    StreamingOutput body = out -> {
      try (InputStream content = in) {
        content.transferTo(out);
      }
    };
    return Response.ok(body, mediaType).lastModified(lastModified).build();
  }

  /**
   * The media type of the file name's extension, or the fallback when the servlet context does not
   * know it.
   */
  public MediaType filenameToMediaType(String name, MediaType fallback) {
    String type = context == null || name == null ? null : context.getMimeType(name);
    return type == null ? fallback : MediaType.valueOf(type);
  }

  /**
   * Streams the document as an attachment named for the user agent; a 304 when the client holds this
   * version already.
   */
  public Response streamContentFromDocumentFile(DocumentFile docFile, Integer version, String userAgent, Request request,
      HttpServletResponse res) {
    Document document = docFile.getDocument();
    // Name, version and size make up the weak tag; for name "report", version 3 and size 1024 its
    // value is "report-3-1024".
    EntityTag tag = new EntityTag(document.getName() + "-" + version + "-" + document.getSize(), true);
    // evaluatePreconditions returns a builder when the preconditions fail, for example a 304 for a
    // matching If-None-Match, and null otherwise; with no Request the content is sent.
    Response.ResponseBuilder notModified = request == null ? null : request.evaluatePreconditions(tag);
    if (notModified != null) {
      return notModified.build();
    }
    String filename = document.getExtension() == null ? document.getName() : document.getName() + "." + document.getExtension();
    StreamingOutput body = out -> {
      try (InputStream content = document.getInputStream()) {
        content.transferTo(out);
      } catch (TalsatraStorageException e) {
        throw new IOException(e);
      }
    };
    // The media type comes from the file name's extension, with octet-stream when the context has
    // no mapping for it.
    return contentStreamHelper.createResponseBuilder(body, filenameToMediaType(filename, MediaType.APPLICATION_OCTET_STREAM_TYPE).toString(),
        userAgent, filename).tag(tag).build();
  }

  public Response createZipStream(StreamingOutput body, String baseName) {
    return contentStreamHelper.createResponseBuilder(body, ZIP, null, baseName + ".zip").build();
  }
}
