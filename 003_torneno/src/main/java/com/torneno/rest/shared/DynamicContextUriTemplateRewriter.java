package com.torneno.rest.shared;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateFactory;
import com.talsatra.uri.UriTemplateFactoryImpl;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Can rewrite templates with a <code>{dynamic_context}</code> placeholder to replace
 * that placeholder with either &quot;tempo&quot; or with the sites segment of the
 * referer path.
 * <p>
 *
 */
class DynamicContextUriTemplateRewriter implements UriTemplateRewriter {

    private static final String DYNAMIC_CONTEXT = "{dynamic_context}";
    /**
     * The path needs at least one segment before "sites", and the last "/sites" wins because ".+"
     * is greedy. For example, "/suite/sites/foo/page/x" yields "sites/foo", while "/sites/foo"
     * falls back to "tempo".
     */
    private static final Pattern sitesPattern = Pattern.compile(String.format("/.+/(%s/?[^/]*).*", "sites"));
    private static final String DEFAULT_CONTEXT = "tempo";
    private UriTemplateFactory uriTemplateFactory = new UriTemplateFactoryImpl();

    DynamicContextUriTemplateRewriter() {
    }

    @Override
    public UriTemplate rewrite(UriTemplate uriTemplate, URI refererUri) {
        // The same instance is returned unchanged when there is no placeholder.
        if (!uriTemplate.getTemplate().contains(DYNAMIC_CONTEXT)) {
            //no work to do
            return uriTemplate;
        }

        String context;
        Matcher matcher = sitesPattern.matcher(refererUri.getPath());
        if (matcher.matches()) {
            context = matcher.group(1);
        } else {
            context = DEFAULT_CONTEXT;
        }

        // Every occurrence of the placeholder is replaced, not only the first.
        String template = uriTemplate.getTemplate().replace(DYNAMIC_CONTEXT, context);

        return uriTemplateFactory.build(template);
    }

}
