// The host's part: the portal document service as the platform builds it, through its protected constructor
// (its other one is package-private); the group service and suite configuration it keeps are never read.
package com.torneno.host;

import com.torneno.common.net.MimeTypeMap;
import com.torneno.content.FileDownloadService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.rest.portalsupport.document.PortalDocumentRestService;

import java.time.Instant;

import javax.ws.rs.Path;

@Path("/")
final class PortalDocuments extends PortalDocumentRestService {
  PortalDocuments() {
    super(new FileDownloadService() { }, new MimeTypeMap(), new PortalGuardrailManagerFactory(), null, null, new FeatureToggleClient() { },
        Instant::now);
  }
}
