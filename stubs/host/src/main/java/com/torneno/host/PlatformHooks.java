// The host's part: where the platform asks the project's helpers for a connected system template's logo (for
// the picker or the dialog box) and for a record's dashboard links (added to the record's Atom entry).
package com.torneno.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.abdera.LinkBuilderFactory;
import com.torneno.connectedsystems.templateframework.registry.v2.ConnectedSystemTemplateRegistry;
import com.torneno.connectedsystems.templateframework.registry.v2.CstLogoInfo;
import com.torneno.connectedsystems.templateframework.registry.v2.TemplateId;
import com.torneno.platform.PlatformData;
import com.torneno.record.domain.RecordIdImpl;
import com.torneno.record.domain.RecordTypeWithDetailViewCfgs;
import com.torneno.record.ui.DetailViewCfgProvider;
import com.torneno.rest.integrations.logoresolution.ConnectedSystemLogoResolutionStrategy;
import com.torneno.rest.record.cfg.DashboardLinkGenerator;
import com.torneno.rest.record.cfg.DashboardLinkGeneratorImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Link;

@Path("/")
public final class PlatformHooks {
  private final ConnectedSystemTemplateRegistry registry = new ConnectedSystemTemplateRegistry() { };
  private final DashboardLinkGenerator dashboards =
      new DashboardLinkGeneratorImpl(new LinkBuilderFactory() { }, new DetailViewCfgProvider() { });

  @GET
  @Path("connectedsystems/{templateId}/logo")
  public Response logo(@PathParam("templateId") String templateId, @QueryParam("location") String location) {
    try {
      CstLogoInfo.CstLogo logo =
          new ConnectedSystemLogoResolutionStrategy(registry, new TemplateId(templateId), location).resolveLogo();
      return Response.ok(logo.content(), logo.mediaType()).build();
    } catch (IllegalArgumentException e) {
      return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).type("text/plain").build();
    }
  }

  @GET
  @Path("records/{recordTypeUrlStub}/{recordId}")
  @Produces("application/atom+xml")
  public Entry record(@PathParam("recordTypeUrlStub") String typeStub, @PathParam("recordId") String recordId) {
    for (JsonNode type : PlatformData.get("recordTypes")) {
      for (JsonNode record : type.path("records")) {
        if (typeStub.equals(type.path("urlStub").asText()) && recordId.equals(record.path("id").asText())) {
          Entry entry = Abdera.getInstance().newEntry();
          entry.setId("urn:record:" + typeStub + ":" + recordId);
          entry.setTitle(record.path(type.path("titleField").asText()).asText());
          for (Link link : dashboards.getFilterLinks(new RecordIdImpl<>(new RecordTypeWithDetailViewCfgs(typeStub), recordId))) {
            entry.addLink(link);
          }
          return entry;
        }
      }
    }
    throw new WebApplicationException(Response.Status.NOT_FOUND);
  }
}
