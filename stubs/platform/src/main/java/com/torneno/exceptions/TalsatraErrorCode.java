// Stand-in for the platform's error code type.
package com.torneno.exceptions;

public interface TalsatraErrorCode {
}
