// Stand-in for the platform's Atom link builder: rel, href and title of a new Abdera link.
package com.torneno.abdera;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Link;

public class LinkBuilder {
  private final String rel;
  private final String href;
  private String title;

  public LinkBuilder(String rel, String href) {
    this.rel = rel;
    this.href = href;
  }

  public LinkBuilder title(String title) {
    this.title = title;
    return this;
  }

  public Link build() {
    Link link = Abdera.getInstance().getFactory().newLink();
    link.setRel(rel);
    link.setHref(href);
    if (title != null) {
      link.setTitle(title);
    }
    return link;
  }
}
