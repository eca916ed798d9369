package com.torneno.rest.shared;

import com.torneno.common.config.AbstractConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * This provider tells jersey how to inject a Configuration bean into the requests context.
 * <p>
 * The annotation @Context on the field/parameter identifies it as being a candidate
 * for injection. The annotation lets jersey figure out what's potentially a candidate for injection.
 * 
 *
 */
@Provider
public class ConfigurationInjectableProvider implements InjectableProvider<Context, Type> {
    /**
     * One provider instance serves all requests. Each injection still calls ConfigurationFactory.
     */
    public final ComponentScope getScope() {
        return ComponentScope.Singleton;
    }

    /**
     * Injects configuration objects
     *
     * @param ic The context of the component
     * @param a instance in scope of a field or parameter that is annotated
     *          with the {@link Context} annotation
     * @param c the java type of the field or parameter
     * @return the injectable or null if the type {@code c} cannot be injected into the field or parameter
     */
    public Injectable<AbstractConfiguration> getInjectable(ComponentContext ic, Context a, final Type c) {
        // Only raw Class types can be injected; generic types return null so another provider can
        // handle them.
        if (!(c instanceof Class)) {
            return null;
        }

        // Accepts AbstractConfiguration and any subclass of it.
        if (!AbstractConfiguration.class.isAssignableFrom((Class<?>) c)) {
            return null;
        }

        // The configuration is fetched at injection time, not when the provider is built. The cast
        // fails if the factory returns another type.
        return new Injectable<AbstractConfiguration>() {
            public AbstractConfiguration getValue() {
                return (AbstractConfiguration) ConfigurationFactory.getConfiguration((Class) c);
            }
        };
    }
}
