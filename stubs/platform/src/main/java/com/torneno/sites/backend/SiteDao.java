// Stand-in for the platform's site store: the views a site is read in.
package com.torneno.sites.backend;

public interface SiteDao {
  enum View {
    Summary
  }
}
