package com.torneno.rest.shared;

import com.torneno.core.expr.SaveRequestEvent;
import com.torneno.type.cdt.LinkLike;
import com.google.common.base.Optional;

/**
 * Supplies the link shown after a submission that no further activity follows.
 */
public interface NextLinkFactory {
  /**
   * @param cause the action that ended the form; absent for the default link
   */
  LinkLike get(Optional<SaveRequestEvent.Action> cause);
}
