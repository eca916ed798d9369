// Stand-in for the platform's client state: the request's locale, features, user agent, mode and fields.
package com.torneno.common.clientstate;

import com.torneno.security.auth.UserAgent;
import com.torneno.suite.cfg.Features;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class ClientState {
  private final Locale locale;
  private final Features features;
  private final UserAgent userAgent;
  private final ClientMode clientMode;
  private final Map<StateField, String> fields = new EnumMap<>(StateField.class);

  public ClientState(Locale locale, Features features, UserAgent userAgent, ClientMode clientMode) {
    this.locale = locale;
    this.features = features;
    this.userAgent = userAgent;
    this.clientMode = clientMode;
  }

  public Locale getLocale() {
    return locale;
  }

  public ExtendedUriInfo getUriInfo() {
    return null;
  }

  public Features getFeatures() {
    return features;
  }

  public UserAgent getUserAgent() {
    return userAgent;
  }

  public ClientMode getClientMode() {
    return clientMode;
  }

  public String getClientStateField(StateField field) {
    return fields.get(field);
  }

  public enum StateField {
    SITE_URL_STUB, SITE_GROUP_URL_STUB, SITE_PAGE_URL_STUB
  }
}
