package com.torneno.rest.shared;

import com.torneno.common.config.ConfigObject;
import com.torneno.common.config.ConfigObjectRepository;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * Singleton scope: one provider serves all requests, but the repository is read on each getValue.
 */
@Provider
public class ConfigObjectInjectableProvider implements InjectableProvider<Context, Type> {
    @Override
    public final ComponentScope getScope() {
        return ComponentScope.Singleton;
    }

    /**
     * Injects ConfigObjects
     *
     * @param a
     *            instance in scope of a field or parameter that is annotated
     *            with the {@link Context} annotation
     * @param type
     *            the java type of the field or parameter
     * @return the injectable or null if the type {@code type} cannot be injected
     *         into the field or parameter
     */
    @Override
    public Injectable<ConfigObject> getInjectable(ComponentContext componentContext, Context a,
            final Type type) {
        // Parameterized or other non-Class types are declined with null, so another provider may
        // handle them.
        if (!(type instanceof Class)) {
            return null;
        }

        if (!ConfigObject.class.isAssignableFrom((Class<?>) type)) {
            return null;
        }

        // The lookup is deferred to getValue, so each injection reads the current repository
        // entry.
        return new Injectable<ConfigObject>() {
            @Override
            public ConfigObject getValue() {
                return ConfigObjectRepository.getConfigObject((Class) type);
            }
        };
    }
}
