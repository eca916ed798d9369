// Stand-in for the platform's expression evaluation context (type only).
package com.torneno.core.expr;

public class TalsatraScriptContext {
}
