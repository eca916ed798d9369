// Stand-in for the platform's template logos: one for the picker and one for the dialog box.
package com.torneno.connectedsystems.templateframework.registry.v2;

public class CstLogoInfo {
  private final CstLogo pickerLogo;
  private final CstLogo dialogBoxLogo;

  public CstLogoInfo(CstLogo pickerLogo, CstLogo dialogBoxLogo) {
    this.pickerLogo = pickerLogo;
    this.dialogBoxLogo = dialogBoxLogo;
  }

  public CstLogo getPickerLogo() {
    return pickerLogo;
  }

  public CstLogo getDialogBoxLogo() {
    return dialogBoxLogo;
  }

  /** A logo: its media type and content. */
  public record CstLogo(String mediaType, String content) {
  }
}
