// Stand-in for the platform's record value (type only).
package com.torneno.core.data;

public class Record {
}
