// Stand-in for the platform's server-side UI source: the hooks a SAIL evaluation asks for.
package com.torneno.sail;

import com.torneno.common.clientstate.ClientState;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.SaveRequestEvent;
import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.type.cdt.LinkLike;

import java.util.List;

public abstract class ServerUiSource implements UiSource {
  public static final SaveRequestEvent.Action SUBMIT = SaveRequestEvent.Action.SUBMIT;

  private final SaveRequestEvent.Action[] saveRequestActions;
  private final ClientState clientState;
  private final SailEnvironment sailEnvironment;

  protected ServerUiSource(SaveRequestEvent.Action[] saveRequestActions, ClientState clientState, SailEnvironment sailEnvironment) {
    this.saveRequestActions = saveRequestActions;
    this.clientState = clientState;
    this.sailEnvironment = sailEnvironment;
  }

  protected abstract Expression getDesignerUiExpression();

  protected abstract TalsatraBindings getUiSourceSpecificBindings();

  public abstract String getEncryptionSalt();

  protected abstract List<LinkLike> getHypermediaControlsLinkLike(String baseUri);

  public abstract FormFormats getFormFormats();

  protected abstract String getPerformanceLogName();

  public ClientState getClientState() {
    return clientState;
  }
}
