// Stand-in for the platform's legacy designer form: the form it renders.
package com.torneno.process.runtime.forms;

public class LegacyDesignerForm {
  private final Form form;

  public LegacyDesignerForm(Form form) {
    this.form = form;
  }

  public Form getForm() {
    return form;
  }
}
