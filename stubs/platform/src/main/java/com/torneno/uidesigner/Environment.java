// Stand-in for the platform's UI request environment: the form format and the UI source.
package com.torneno.uidesigner;

import com.torneno.sail.FormFormats;

public class Environment {
  private final FormFormats format;
  private final Object uiSource;

  public Environment(FormFormats format, Object uiSource) {
    this.format = format;
    this.uiSource = uiSource;
  }

  public FormFormats getFormat() {
    return format;
  }

  public Object getUiSource() {
    return uiSource;
  }
}
