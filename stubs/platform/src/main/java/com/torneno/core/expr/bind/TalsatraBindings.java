// Stand-in for the platform's expression bindings: names to values.
package com.torneno.core.expr.bind;

import java.util.HashMap;

public class TalsatraBindings extends HashMap<String, Object> {
}
