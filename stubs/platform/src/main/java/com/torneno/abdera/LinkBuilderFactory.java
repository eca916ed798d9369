// Stand-in for the platform's Atom link factory: links whose href is relative to the suite's base URI.
package com.torneno.abdera;

import com.torneno.tempo.common.Constants;

public interface LinkBuilderFactory {
  default LinkBuilder relative(String rel, String relativeHref) {
    return new LinkBuilder(rel, relativeHref);
  }

  default LinkBuilder relative(Constants.LinkRel rel, String relativeHref) {
    return relative(rel.toString(), relativeHref);
  }
}
