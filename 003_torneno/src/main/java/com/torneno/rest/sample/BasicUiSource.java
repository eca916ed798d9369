/*
 * Supplies the server UI framework with a UI built from one expression string in display form,
 * offering only the SUBMIT save action, no extra bindings, no hypermedia links and normal form
 * formats.
 */
package com.torneno.rest.sample;

import com.torneno.common.clientstate.ClientState;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.SaveRequestEvent;
import com.torneno.core.expr.bind.TalsatraBindings;
import com.torneno.sail.FormFormats;
import com.torneno.sail.ServerUiSource;
import com.torneno.sail.contracts.SailEnvironment;
import com.torneno.type.cdt.LinkLike;

import java.util.Collections;
import java.util.List;

/**
 * Basic version of a ServerUiSource implementation
 */
public class BasicUiSource extends ServerUiSource {
  static final String ENCRYPTION_SALT = "";

  /**
   * Display-form source text, parsed again on every call to getDesignerUiExpression;
   * getPerformanceLogName allows it to be null.
   */
  private final String expression;

  protected BasicUiSource(String expression, ClientState clientState, SailEnvironment sailEnvironment) {
    // SUBMIT is the only save action declared; client state and environment are passed on to the
    // superclass.
    super(new SaveRequestEvent.Action[] { SUBMIT }, clientState, sailEnvironment);
    this.expression = expression;
  }

  @Override
  protected Expression getDesignerUiExpression() {
    return Expression.fromDisplayForm(expression);
  }

  @Override
  protected TalsatraBindings getUiSourceSpecificBindings() {
    // We don't pass any of the Talsatra functions into this
    return new TalsatraBindings();
  }

  @Override
  public String getEncryptionSalt() {
    return ENCRYPTION_SALT;
  }

  @Override
  protected List<LinkLike> getHypermediaControlsLinkLike(String baseUri) {
    return Collections.emptyList();
  }

  @Override
  public FormFormats getFormFormats() {
    return FormFormats.NORMAL;
  }

  @Override
  protected String getPerformanceLogName() {
    // Names the log entry by the expression's hash, so sources with equal text share one name; a
    // null expression logs as "BasicUiSource=0".
    return "BasicUiSource=" + (expression != null ? expression.hashCode() : 0);
  }
}
