// Stand-in for the platform's Atom link builder: rel, href and title of an Abdera link.
package com.torneno.abdera;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Link;

public class LinkBuilder {
  private final Link link = Abdera.getInstance().getFactory().newLink();

  public LinkBuilder(String rel, String href) {
    link.setRel(rel);
    link.setHref(href);
  }

  public LinkBuilder title(String title) {
    link.setTitle(title);
    return this;
  }

  public Link build() {
    return link;
  }
}
