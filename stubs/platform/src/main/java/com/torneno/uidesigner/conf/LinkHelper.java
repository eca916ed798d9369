// Stand-in for the platform's link helpers: copies a link's label (and a plain link's uri).
package com.torneno.uidesigner.conf;

import com.torneno.type.cdt.Link;
import com.torneno.type.cdt.LinkLike;

public final class LinkHelper {
  private LinkHelper() {
  }

  public static void copy(LinkLike from, Link to) {
    to.setLabel(from.getLabel());
    if (from instanceof Link) {
      to.setUri(((Link) from).getUri());
    }
  }
}
