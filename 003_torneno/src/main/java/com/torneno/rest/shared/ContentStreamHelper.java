/*
 * Builds 200 responses with a Content-Disposition header. The filename is encoded for the
 * requesting user agent, and the header either forces a download or carries just the filename for
 * a document viewer.
 */
package com.torneno.rest.shared;

import com.torneno.km.servlet.Download;

import javax.ws.rs.core.Response;

/**
 * Helper for building responses that stream content as files.
 * <p>
 *
 */
public final class ContentStreamHelper {

    /**
     * Private, so instances come only from helper(), which returns a fresh one on each call.
     */
    private ContentStreamHelper() { }

    public Response.ResponseBuilder createResponseBuilder(Object entity, String mediaType, String userAgent, String outputFilename) {
        Response.ResponseBuilder responseBuilder = Response.ok(entity, mediaType);
        // The "attachment" type makes browsers save the entity as a file rather than display it.
        responseBuilder.header("Content-Disposition", "attachment; filename=\"" + Download.encode(userAgent, outputFilename) + "\"");
        return responseBuilder;
    }

    /**
     * Sets only the filename, without the attachment type that createResponseBuilder adds.
     */
    public Response.ResponseBuilder createDocViewerResponseBuilder(Object entity, String mediaType, String userAgent, String outputFilename) {
        Response.ResponseBuilder responseBuilder = Response.ok(entity, mediaType);
        responseBuilder.header("Content-Disposition", "filename=\"" + Download.encode(userAgent, outputFilename) + "\"");
        return responseBuilder;
    }

    public static ContentStreamHelper helper() {
        return new ContentStreamHelper();
    }
}
