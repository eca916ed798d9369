package com.torneno.rest.shared;

import com.torneno.core.expr.portable.string.Strings;
import com.torneno.suite.cfg.Features;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * This class is to discover if we can inject the Features into a client's request
 *
 * <p>
 * The annotation @Context on the field/parameter identifies it as being a candidate
 * for injection. The annotation lets jersey figure out what's potentially a candidate for injection.
 * </p>
 */
@Provider
public class FeaturesInjectableProvider extends AbstractHttpContextInjectable<Features> implements InjectableProvider<Context, Type> {
    /**
     * Handles only the exact Features type; subclasses and other types get null.
     */
    public Injectable<Features> getInjectable(ComponentContext componentContext, Context context, Type type) {
        if (Features.class.equals(type)) {
            return this;
        }

        return null;
    }

    public ComponentScope getScope() {
        // Per request because the value comes from that request's headers.
        return ComponentScope.PerRequest;
    }
    /**
     * Shared by the header-based overload, so both paths parse the same way.
     */
    public static Features getFeatures(String featureHeaderValue) {
        return Features.parse(featureHeaderValue);
    }

    public static Features getFeatures(HttpContext context) {
        /*
         * If the extended header is present, use it instead of the legacy header. If it isn't present, or
         * is present but empty, fall back to the standard header.
         */
        String featureHeaderValue = context.getRequest()
                .getHeaderValue("X-Talsatra-Features-Extended");
        // Both headers are always read; the legacy one is used only when the extended one is null
        // or empty.
        String legacyFeatureHeaderValue = context.getRequest()
                                                 .getHeaderValue("X-Talsatra-Features");

        return getFeatures(Strings.isNullOrEmpty(featureHeaderValue) ?
                               legacyFeatureHeaderValue :
                               featureHeaderValue);
    }

    /**
     * Called by Jersey for each injection in a request.
     */
    public Features getValue(HttpContext context) {
        return getFeatures(context);
    }
}
