// Stand-in for the platform's reaction function: activated with its arguments, it returns a value.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

public interface ReactionFunction {
  Value activate(Value[] args);
}
