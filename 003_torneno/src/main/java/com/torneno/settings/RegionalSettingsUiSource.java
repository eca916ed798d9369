/*
 * Supplies the UI for the legacy regional preferences rule. It hands that rule, with the client
 * state and environment, to the BasicUiSource parent and adds hypermedia links to the regional
 * settings URI.
 */
package com.torneno.settings;

import com.torneno.common.clientstate.ClientState;
import com.torneno.rest.sample.BasicUiSource;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.TempoUris;
import com.torneno.type.cdt.LinkLike;
import com.torneno.uidesigner.conf.LinkHelper;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.List;

public class RegionalSettingsUiSource extends BasicUiSource {
  private static final String REGIONAL_SETTINGS_UI_RULE = "a!regionalPreferences_legacy()";

  public RegionalSettingsUiSource(final ClientState clientState, final SailEnvironment sailEnv) {
    super(REGIONAL_SETTINGS_UI_RULE, clientState, sailEnv);
  }

  @Override
  protected List<LinkLike> getHypermediaControlsLinkLike(final String baseUri) {
    // The added slash makes resolve append a relative settings path under baseUri instead of
    // replacing its last segment, e.g. "/suite/rest" with "x" gives "/suite/rest/x" rather than
    // "/suite/x".
    final String href = URI.create(baseUri + "/").resolve(TempoUris.regionalSettings()).toString();
    final LinkLike updateLink = LinkHelper.builder(href).rel(Constants.LinkRel.UPDATE).method("POST").build();
    final LinkLike selfLink = LinkHelper.alias(updateLink).rel(Constants.LinkRel.SELF).method("GET").build();

    return ImmutableList.of(selfLink, updateLink);
  }
}
