// Stand-in for the platform's connected system template registry: the data file's connectedSystemTemplates.
package com.torneno.connectedsystems.templateframework.registry.v2;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.ContentStore;

public interface ConnectedSystemTemplateRegistry {
  default ConnectedSystemInfo getConnectedSystemInfo(TemplateId templateId) {
    JsonNode template = ContentStore.find("connectedSystemTemplates", "templateId", templateId.name());
    if (template == null) {
      throw new IllegalArgumentException("No connected system template " + templateId.name());
    }
    JsonNode logos = template.path("logos");
    return new ConnectedSystemInfo(template.path("name").asText(), new CstLogoInfo(logo(logos.path("picker")), logo(logos.path("dialogBox"))));
  }

  private static CstLogoInfo.CstLogo logo(JsonNode logo) {
    return new CstLogoInfo.CstLogo(logo.path("mediaType").asText(), logo.path("content").asText());
  }
}
