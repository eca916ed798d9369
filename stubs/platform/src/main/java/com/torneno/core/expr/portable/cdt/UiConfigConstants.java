// Stand-in for the platform's UiConfig type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class UiConfigConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "UiConfig");

  private UiConfigConstants() {
  }
}
