// The host's part: the platform's mapping of its own errors to a 500 JSON error with the error code.
package com.torneno.host;

import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

final class TalsatraExceptionMapper implements ExceptionMapper<TalsatraRuntimeException> {
  @Override
  public Response toResponse(TalsatraRuntimeException e) {
    String error = new WebApiErrorBuilder(e.getErrorCode().name()).setMessage(e.getMessage()).build();
    return Response.serverError().entity(error).type("application/json").build();
  }
}
