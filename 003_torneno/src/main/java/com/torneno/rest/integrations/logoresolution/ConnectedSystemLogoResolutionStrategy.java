/*
 * Resolves logos for a connected system. The template id it is given is returned unchanged. The
 * location string fixed at construction chooses between the picker logo and the dialog-box logo in
 * the template's logo info.
 */
package com.torneno.rest.integrations.logoresolution;

import com.torneno.connectedsystems.templateframework.registry.v2.ConnectedSystemInfo;
import com.torneno.connectedsystems.templateframework.registry.v2.ConnectedSystemTemplateRegistry;
import com.torneno.connectedsystems.templateframework.registry.v2.CstLogoInfo;
import com.torneno.connectedsystems.templateframework.registry.v2.TemplateId;

public class ConnectedSystemLogoResolutionStrategy extends ConnectedSystemOrIntegrationLogoResolutionStrategy {
  private final String logoLocation;

  public ConnectedSystemLogoResolutionStrategy(
      ConnectedSystemTemplateRegistry connectedSystemTemplateRegistry,
      TemplateId connectedSystemTemplateId,
      String logoLocation) {
    super(connectedSystemTemplateRegistry, connectedSystemTemplateId);

    this.logoLocation = logoLocation;
  }

  /**
   * The id passed in is taken to be the connected system's own template id, so no mapping is
   * applied.
   */
  @Override
  public TemplateId getConnectedSystemTemplateId(TemplateId templateId) {
    return templateId;
  }

  @Override
  public CstLogoInfo.CstLogo getLogo(ConnectedSystemInfo templateInfo) {
    CstLogoInfo cstLogoInfo = templateInfo.getCstLogoInfo();

    // Only the exact, case-sensitive strings "picker" and "dialogBox" are accepted. Any other
    // value, including null, is not rejected at construction but throws on each call; null yields
    // the message "null is not a valid argument...".
    if ("picker".equals(logoLocation)) {
      return cstLogoInfo.getPickerLogo();
    } else if ("dialogBox".equals(logoLocation)) {
      return cstLogoInfo.getDialogBoxLogo();
    } else {
      throw new IllegalArgumentException(
          logoLocation
              + " is not a valid argument. Please pass in one of the following: "
              + "dialogBox"
              + ", "
              + "picker");
    }
  }
}
