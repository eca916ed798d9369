// The host's part: the platform's mapping of its own errors to a JSON error with the error code: 404 for a
// "not found or not permitted" error, else 500.
package com.torneno.host;

import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.suiteapi.common.exceptions.TalsatraPrivilegeNotFoundException;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

final class TalsatraExceptionMapper implements ExceptionMapper<TalsatraRuntimeException> {
  @Override
  public Response toResponse(TalsatraRuntimeException e) {
    String error = new WebApiErrorBuilder(e.getErrorCode().name()).setMessage(e.getMessage()).build();
    int status = e instanceof TalsatraPrivilegeNotFoundException ? 404 : 500;
    return Response.status(status).entity(error).type("application/json").build();
  }
}
