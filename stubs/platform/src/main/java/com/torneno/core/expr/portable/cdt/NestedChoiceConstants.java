// Stand-in for the platform's NestedChoice type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class NestedChoiceConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "NestedChoice");

  private NestedChoiceConstants() {
  }
}
