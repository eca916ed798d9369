// Stand-in for the platform's form response: the form, its UI source and whether the submit completed it.
package com.torneno.uidesigner;

import com.torneno.process.runtime.forms.Form;

public class FormActionResponse implements ActionResponse {
  private final Form form;
  private final Object uiSource;
  private final boolean successfulSubmit;

  public FormActionResponse(Form form, Object uiSource, boolean successfulSubmit) {
    this.form = form;
    this.uiSource = uiSource;
    this.successfulSubmit = successfulSubmit;
  }

  public Form getForm() {
    return form;
  }

  public Object getUiSource() {
    return uiSource;
  }

  public boolean isSuccessfulSubmit() {
    return successfulSubmit;
  }
}
