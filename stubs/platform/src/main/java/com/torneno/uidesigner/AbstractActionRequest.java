// Stand-in for the platform's UI action request: call() runs call0() in the request's environment.
package com.torneno.uidesigner;

public abstract class AbstractActionRequest<T> {
  private Environment environment;

  protected AbstractActionRequest() {
  }

  protected AbstractActionRequest(Environment environment) {
    this.environment = environment;
  }

  public T call() throws Exception {
    return call0();
  }

  protected abstract T call0() throws Exception;

  public Environment getEnvironment() {
    return environment;
  }

  /** A request in the same environment that answers the given response. */
  public static <R extends ActionResponse> AbstractActionRequest<R> memoize(AbstractActionRequest<?> request, R response) {
    return new AbstractActionRequest<R>(request.getEnvironment()) {
      @Override
      protected R call0() {
        return response;
      }
    };
  }
}
