// Stand-in for the platform's template logos: one for the picker and one for the dialog box.
package com.torneno.connectedsystems.templateframework.registry.v2;

public record CstLogoInfo(CstLogoInfo.CstLogo getPickerLogo, CstLogoInfo.CstLogo getDialogBoxLogo) {
  /** A logo: its media type and content. */
  public record CstLogo(String mediaType, String content) {
  }
}
