// Stand-in for the platform's plain link (label, uri).
package com.torneno.type.cdt;

import com.torneno.platform.Cdt;
import com.torneno.suiteapi.type.TypeService;

import java.util.Map;

public class Link extends Cdt implements LinkLike {
  public Link(TypeService ts) {
    super("Link", (Map<String, Object>) null);
  }

  public Link(Map<String, Object> fields) {
    super("Link", fields);
  }

  public void setLabel(String label) {
    fields.put("label", label);
  }

  public String getUri() {
    return text("uri");
  }

  public void setUri(String uri) {
    fields.put("uri", uri);
  }
}
