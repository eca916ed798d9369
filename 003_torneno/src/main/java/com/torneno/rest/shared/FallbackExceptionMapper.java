/*
 * Maps exceptions that reach the REST layer to HTTP responses. A WebApplicationException yields
 * the response it already carries. Any other exception is logged and becomes a 500 with a JSON
 * error body. The message comes from a resource bundle named after this class, using the locale of
 * the current thread's request.
 */
package com.torneno.rest.shared;

import com.torneno.common.I18nUtils;
import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.util.BundleUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

/**
 * This will handle all exception classes, returning the response of a WebApplicationException
 * or a generic internal server error otherwise
 *
 */
@Provider
public class FallbackExceptionMapper implements ExceptionMapper<Exception> {

    /**
     * Logs only the exceptions that are not WebApplicationException, with their stack traces.
     */
    private static final Logger LOG = Logger.getLogger(FallbackExceptionMapper.class);
    private static final String KEY_GENERIC_ERROR = "generic.error";

    @Override
    public Response toResponse(Exception e) {
        // Redirects and non-OK responses raised as WebApplicationException, such as those from
        // ConditionalTypedValueMessageBodyWriter, pass through unchanged and are not logged.
        if (e instanceof WebApplicationException) {
            return ((WebApplicationException) e).getResponse();
        }
        LOG.error("Internal Server Error on REST API invocation.", e);

        // The request comes from ThreadLocalRequest, because toResponse receives no request
        // object.
        String error = new WebApiErrorBuilder(ErrorCode.GENERIC_ERROR.toString()).setMessage(getText(KEY_GENERIC_ERROR, getLocale(ThreadLocalRequest.get()))).build();
        return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(error).type("application/json").build();
    }

    /**
     * Overridable so tests can choose the locale without a real request.
     */
    @VisibleForTesting
    protected Locale getLocale(HttpServletRequest request) {
        return I18nUtils.getLocaleFromHeaderOrPrimary(request);
    }

    /**
     * Loads the bundle for the given locale on each call and formats the keyed text with the
     * optional parameters.
     */
    private static String getText(String key, Locale locale, Object... params) {
        return BundleUtils.getText(ResourceBundle.getBundle(FallbackExceptionMapper.class.getName(), locale), key, params);
    }

}
