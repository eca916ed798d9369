// Stand-in for the platform's SAIL UI source contract.
package com.torneno.sail;

public interface UiSource {
}
