// Stand-in for the platform's connected system template registry: the data file's connectedSystemTemplates.
package com.torneno.connectedsystems.templateframework.registry.v2;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.platform.PlatformData;

public interface ConnectedSystemTemplateRegistry {
  default ConnectedSystemInfo getConnectedSystemInfo(TemplateId templateId) {
    for (JsonNode template : PlatformData.get("connectedSystemTemplates")) {
      if (template.path("templateId").asText().equals(templateId.name())) {
        JsonNode logos = template.path("logos");
        return new ConnectedSystemInfo(template.path("name").asText(), new CstLogoInfo(logo(logos.path("picker")), logo(logos.path("dialogBox"))));
      }
    }
    throw new IllegalArgumentException("No connected system template " + templateId.name());
  }

  private static CstLogoInfo.CstLogo logo(JsonNode logo) {
    return new CstLogoInfo.CstLogo(logo.path("mediaType").asText(), logo.path("content").asText());
  }
}
