// Stand-in for the platform's object selector.
package com.torneno.object.selector;

public interface Select {
}
