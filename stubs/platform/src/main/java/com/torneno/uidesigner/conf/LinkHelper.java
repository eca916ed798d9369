// Stand-in for the platform's link helpers: copies a link's label (and a plain link's uri); builds a plain link
// (label: the rel) to an href with a method, or to the href of another plain link.
package com.torneno.uidesigner.conf;

import com.torneno.type.cdt.Link;
import com.torneno.tempo.common.Constants;
import com.torneno.type.cdt.LinkLike;

import java.util.HashMap;
import java.util.Map;

public final class LinkHelper {
  private LinkHelper() {
  }

  public static void copy(LinkLike from, Link to) {
    to.setLabel(from.getLabel());
    if (from instanceof Link) {
      to.setUri(((Link) from).getUri());
    }
  }

  public static Builder builder(String href) {
    return new Builder(href);
  }

  public static Builder alias(LinkLike link) {
    return new Builder(((Link) link).getUri());
  }

  public static final class Builder {
    private final Map<String, Object> fields = new HashMap<>();

    private Builder(String href) {
      fields.put("uri", href);
    }

    public Builder rel(Constants.LinkRel rel) {
      fields.put("label", rel.toString());
      return this;
    }

    public Builder method(String method) {
      fields.put("method", method);
      return this;
    }

    public LinkLike build() {
      return new Link(fields);
    }
  }
}
