// The host's part: supplies a @Context type per request, as the platform does.
package com.torneno.host;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;
import java.util.function.Function;

import javax.ws.rs.core.Context;

final class ContextProvider<T> implements InjectableProvider<Context, Type> {
  private final Class<T> type;
  private final Function<HttpContext, T> value;

  ContextProvider(Class<T> type, Function<HttpContext, T> value) {
    this.type = type;
    this.value = value;
  }

  @Override
  public ComponentScope getScope() {
    return ComponentScope.PerRequest;
  }

  @Override
  public Injectable<T> getInjectable(ComponentContext ic, Context a, Type t) {
    if (!type.equals(t)) {
      return null;
    }
    return new AbstractHttpContextInjectable<T>() {
      @Override
      public T getValue(HttpContext c) {
        return value.apply(c);
      }
    };
  }
}
