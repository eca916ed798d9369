/*
 * Exposes a development-only REST resource that renders a UI straight from an expression given in
 * the URL path. Both endpoints first call checkAccess, which answers 404 when dev endpoints are
 * turned off. They then build a fresh BasicUiSource per request and hand it to the UI service's
 * reevaluateUi. GET starts from an empty previous UI configuration, while POST rebuilds the
 * previous configuration from the posted typed value, so the UI is re-evaluated with the client's
 * submitted values.
 */
package com.torneno.rest.sample;

import com.torneno.common.clientstate.ClientState;
import com.torneno.sail.TvUiService;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.sail.contracts.SailPreviousUiConfig;
import com.torneno.sail.server.SailPreviousUiConfigAdapter;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.UiConfig;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/")
public class SampleSailRestService {
  /**
   * Set once in the constructor and shared by every request; the resource keeps no per-request
   * state of its own.
   */
  private final TvUiService uiService;
  private final SailEnvironment sailEnvironment;

  public SampleSailRestService(TvUiService uiService, SailEnvironment sailEnvironment) {
    this.uiService = uiService;
    this.sailEnvironment = sailEnvironment;
  }

  /**
   * Responds with 404 unless dev endpoints are enabled.
   * Endpoints calling this are to be disabled in production
   */
  private void checkAccess() {
    FeatureToggleConfiguration ftc = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
    if (!ftc.isDevEndpointsEnabled()) {
      // NOT_FOUND makes a disabled endpoint answer exactly as a path that does not exist.
      throw new WebApplicationException(Response.Status.NOT_FOUND);
    }
  }

  @POST
  @Path("/{expression}")
  @Consumes("application/vnd.talsatra.tv+json")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue submitUiUpdates(@Context TypeService ts, @Context ClientState clientState, @PathParam("expression") String expression, TypedValue paramValues)
      throws Exception {
    // Access is checked before any UI source is built, so a disabled endpoint does no evaluation
    // work.
    checkAccess();
    // The posted value and the request's type service become a UiConfig, adapted to serve as the
    // previous UI state.
    return uiService.reevaluateUi(
        new BasicUiSource(expression, clientState, sailEnvironment),
        SailPreviousUiConfigAdapter.of(new UiConfig(paramValues, ts)));
  }

  @GET
  @Path("/{expression}")
  @Produces("application/vnd.talsatra.tv.ui+json")
  public TypedValue getUi(@Context ClientState clientState, @PathParam("expression") String expression) throws Exception {
    checkAccess();
    // An empty previous config means evaluation starts with no prior UI values.
    return uiService.reevaluateUi(
        new BasicUiSource(expression, clientState, sailEnvironment),
        SailPreviousUiConfig.empty());
  }
}
