/*
 * Takes the service account name from the Spring security context and runs the reaction as that
 * account through SpringSecurityContextHelper.runAs. The result is serialized as a variant using
 * the portal JSON context. A TalsatraRuntimeException caused by a privilege exception maps to
 * unauthorized; any other runtime exception maps to a server error carrying the exception message.
 */
package com.torneno.rest.portalsupport.process;

import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.portalsupport.rest.PortalRestServiceUtils;
import com.torneno.record.fn.util.PortalJsonContextHelper;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a reaction for a portal as the request's service account and answers with the value it returns, as
 * portal JSON.
 *
 * Returns
 * StatusCode 200 -> the reaction's result
 * StatusCode 401 -> no service account, or it lacks a privilege the reaction needs
 * StatusCode 500 -> the reaction failed
 */
public class PortalReactionExecutor {
  private static final Logger LOG = LoggerFactory.getLogger(PortalReactionExecutor.class);

  private final ReactionFunction reactionFunction;

  public PortalReactionExecutor(ReactionFunction reactionFunction) {
    this.reactionFunction = reactionFunction;
  }

  public Response run(Value[] args) {
    String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();
    // An empty name means the request has no service account principal, and the reaction is then
    // never run.
    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
    try {
      // The lambda runs as the service account, so privilege checks inside the reaction apply that
      // account's rights, not the caller's.
      Value result = SpringSecurityContextHelper.runAs(serviceAcctUsername, () -> reactionFunction.activate(args));
      // Every result is wrapped in a Variant, so results of any type take the same variant-to-JSON
      // path.
      String json = Type.VARIANT.valueOf(new Variant(result)).toJson(PortalJsonContextHelper.getJsonContextForPortals());
      return Response.ok(json).header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON).build();
    } catch (TalsatraRuntimeException e) {
      // Only the direct cause is checked, so a privilege exception nested deeper falls through to
      // the 500 branch below.
      if (e.getCause() instanceof PrivilegeException || e.getCause() instanceof InsufficientPrivilegesException) {
        LOG.error("Unable to run reaction - service account unauthorized", e);
        return Response.status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
      }
      LOG.error("Error running reaction", e);
      return Response.serverError().entity(e.getMessage()).build();
    } catch (RuntimeException e) {
      // Any other unchecked failure, including one raised while serializing the result, becomes a
      // 500 with the exception's message as its body.
      LOG.error("Error running reaction", e);
      return Response.serverError().entity(e.getMessage()).build();
    }
  }
}
