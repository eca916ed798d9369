package com.torneno.rest.shared.model;

import com.torneno.common.web.ThreadLocalRequest;
import com.torneno.tempo.common.Constants;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

/**
 * A response whose entity is a TypedValue (or null), with the form hash the client sent in the
 * form hash request header and whether the form may be cached offline.
 */
public class ConditionalTypedValueResponse {
  private final Response response;
  private final String requestFormHash;
  private String offlineKey;
  private boolean formCacheable;

  public ConditionalTypedValueResponse(Response response, String requestFormHash) {
    this.response = response;
    this.requestFormHash = requestFormHash;
  }

  /**
   * Wraps the response of the current request, taking the form hash from its request headers.
   */
  public static ConditionalTypedValueResponse from(Response response) {
    HttpServletRequest request = ThreadLocalRequest.get();
    return new ConditionalTypedValueResponse(response,
        request == null ? null : request.getHeader(Constants.HeaderNames.FORM_HASH.toString()));
  }

  public ConditionalTypedValueResponse setOfflineProperties(String offlineKey, boolean offlineEnabled) {
    this.offlineKey = offlineKey;
    this.formCacheable = offlineEnabled;
    return this;
  }

  public Response getResponse() {
    return response;
  }

  public String getRequestFormHash() {
    return requestFormHash;
  }

  public boolean isFormCacheable() {
    return formCacheable;
  }

  public String getOfflineKey() {
    return offlineKey;
  }
}
