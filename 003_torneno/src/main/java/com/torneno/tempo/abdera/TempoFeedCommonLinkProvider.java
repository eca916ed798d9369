package com.torneno.tempo.abdera;

import com.torneno.security.auth.UserAgent;

import java.util.Locale;

import org.apache.abdera.model.Link;

/**
 * Gives the links every Tempo feed shares: the app, the current user and the tabs.
 */
public interface TempoFeedCommonLinkProvider {
  Iterable<Link> getLinks(UserAgent userAgent, Locale locale);
}
