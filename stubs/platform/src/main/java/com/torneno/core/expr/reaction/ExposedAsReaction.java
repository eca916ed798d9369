// Stand-in for the platform's marker of smart services callable as reactions: no members.
package com.torneno.core.expr.reaction;

public interface ExposedAsReaction {}
