// Stand-in for the platform's UI source of a site page's interface: evaluates to a UI labelled with the
// interface's expression (the data file's "interfaces"; a system rule by its uuid), with the site, the page
// stubs and width of the client state and the reevaluation URI.
package com.torneno.sites;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.torneno.common.clientstate.ClientState;
import com.torneno.features.FeatureToggleClient;
import com.torneno.platform.ContentStore;
import com.torneno.platform.SailUi;
import com.torneno.sail.FormFormats;
import com.torneno.sail.UiSource;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.sail.contracts.SailPreviousUiConfig;
import com.torneno.sites.inputexpressionbuilder.UrlContextEvalProductMetrics;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.url.fn.UrlContextEncryptorAndEncoder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class StandaloneInterfaceUiSource implements UiSource {
  private final String interfaceUuid;
  private final FormFormats formFormat;
  private final ClientState clientState;
  private final String reevaluationUri;
  private final String siteUuid;

  public StandaloneInterfaceUiSource(String interfaceUuid, FormFormats formFormat, ClientState clientState, String reevaluationUri,
      SitePage sitePage, SailEnvironment sailEnvironment, FeatureToggleClient featureToggleClient,
      UrlContextEncryptorAndEncoder urlContextEncryptorAndEncoder, String siteUuid, UrlContextEvalProductMetrics urlProductMetrics) {
    this.interfaceUuid = interfaceUuid;
    this.formFormat = formFormat;
    this.clientState = clientState;
    this.reevaluationUri = reevaluationUri;
    this.siteUuid = siteUuid;
  }

  public TypedValue evaluate(SailPreviousUiConfig previous) {
    JsonNode ui = Objects.requireNonNullElse(ContentStore.find("interfaces", "uuid", interfaceUuid), MissingNode.getInstance());
    Map<String, Object> facts = new LinkedHashMap<>();
    facts.put("interface", ui.path("name").asText(interfaceUuid));
    facts.put("site", siteUuid);
    facts.putAll(SailUi.bindings(clientState));
    facts.put("format", formFormat);
    facts.put("reevaluationUri", reevaluationUri);
    return SailUi.ui(ui.path("expression").asText(interfaceUuid), previous.getUiConfig(), facts);
  }
}
