// Stand-in for the platform's UI action responses.
package com.torneno.uidesigner;

public interface ActionResponse {
}
