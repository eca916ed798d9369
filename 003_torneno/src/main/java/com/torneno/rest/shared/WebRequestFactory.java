/*
 * Creates WebFormRequest objects that all share the TypeService given at construction, so callers
 * supply only the process id, the wrapped action request and the response type.
 */
package com.torneno.rest.shared;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.uidesigner.AbstractActionRequest;
import com.torneno.uidesigner.FormActionResponse;

/**
 * Builds the requests that render a form as an HTTP response.
 */
public class WebRequestFactory {
  private final TypeService ts;

  public WebRequestFactory(TypeService ts) {
    this.ts = ts;
  }

  public WebFormRequest getWebFormRequest(Long processId, AbstractActionRequest<FormActionResponse> request,
      WebFormRequest.FormResponseType responseType) {
    return new WebFormRequest(processId, request, responseType, ts);
  }
}
