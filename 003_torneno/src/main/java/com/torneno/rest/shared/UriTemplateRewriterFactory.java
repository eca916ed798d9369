package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;

import java.net.URI;

/**
 * {@link UriTemplateProvider} provide a template which may need modification. This can include removing domain information,
 * producing relative URIs, etc.
 * This factory will be used to select the appropriate rewrite logic to use on an URI template.
 */
class UriTemplateRewriterFactory {

    /**
     * One shared instance is returned for every key, so it must not keep per-template state.
     */
    private final UriTemplateRewriter dynamicContextRewriter;

    public UriTemplateRewriterFactory() {
        this.dynamicContextRewriter = new DynamicContextUriTemplateRewriter();
    }

    /**
     * Get a {@link UriTemplateRewriter} that will handle a URI template identified by a {@link UriTemplateKey}.
     * @param key The UriTemplateKey identifying uriTemplate
     * @param uriTemplate The UriTemplate to be manipulated
     * @param requestUri The URI of the original request
     */
    public UriTemplateRewriter getRewriter(UriTemplateKey key, UriTemplate uriTemplate, URI requestUri) {
        // The key, template and request URI are not consulted; every template gets the
        // dynamic-context rewriter.
        return dynamicContextRewriter;
    }
}
