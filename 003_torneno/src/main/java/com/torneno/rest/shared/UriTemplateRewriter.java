package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;

import java.net.URI;

/**
 * Implementations adapt a template using the request URI and return the adapted template.
 */
public interface UriTemplateRewriter {
    /*
     * Given a {@link UriTemplate} and a {@link URI}, return a UriTemplate modified
     * based on the URI's information. This can be used to produce a template with full
     * scheme-context-path-query-fragment or a relative URI with just path or query+fragment.
     */
    UriTemplate rewrite(UriTemplate template, URI requestUri);
}
