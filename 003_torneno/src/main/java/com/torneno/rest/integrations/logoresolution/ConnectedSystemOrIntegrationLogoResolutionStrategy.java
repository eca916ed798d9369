package com.torneno.rest.integrations.logoresolution;

import com.torneno.connectedsystems.templateframework.registry.v2.ConnectedSystemInfo;
import com.torneno.connectedsystems.templateframework.registry.v2.ConnectedSystemTemplateRegistry;
import com.torneno.connectedsystems.templateframework.registry.v2.CstLogoInfo;
import com.torneno.connectedsystems.templateframework.registry.v2.TemplateId;

/**
 * Resolves the logo to show for a connected system or an integration: the template id given at
 * construction is mapped to its connected system template, whose registry entry supplies the logo.
 */
public abstract class ConnectedSystemOrIntegrationLogoResolutionStrategy {
  private final ConnectedSystemTemplateRegistry connectedSystemTemplateRegistry;
  private final TemplateId templateId;

  protected ConnectedSystemOrIntegrationLogoResolutionStrategy(
      ConnectedSystemTemplateRegistry connectedSystemTemplateRegistry, TemplateId templateId) {
    this.connectedSystemTemplateRegistry = connectedSystemTemplateRegistry;
    this.templateId = templateId;
  }

  public CstLogoInfo.CstLogo resolveLogo() {
    TemplateId connectedSystemTemplateId = getConnectedSystemTemplateId(templateId);
    return getLogo(connectedSystemTemplateRegistry.getConnectedSystemInfo(connectedSystemTemplateId));
  }

  /** The connected system template of the given template id. */
  public abstract TemplateId getConnectedSystemTemplateId(TemplateId templateId);

  /** The logo to show, taken from the connected system template's information. */
  public abstract CstLogoInfo.CstLogo getLogo(ConnectedSystemInfo templateInfo);
}
