package com.torneno.rest.bootstrap;

import com.torneno.security.auth.UserAgent;
import com.torneno.suite.cfg.Features;

import java.util.Locale;

import org.apache.abdera.model.Link;

/**
 * Gives the Atom links (rel, href, title) of the top-level collections a bootstrap describes for
 * the caller's client.
 */
public interface BootstrapLinksProvider {
  Iterable<Link> getBootstrapLinks(UserAgent userAgent, Features clientFeatures, Locale locale);
}
