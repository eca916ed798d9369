// Stand-in for the platform's link values: any link has a label.
package com.torneno.type.cdt;

public interface LinkLike {
  String getLabel();
}
