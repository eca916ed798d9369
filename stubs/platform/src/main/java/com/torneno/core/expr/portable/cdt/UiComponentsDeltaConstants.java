// Stand-in for the platform's UiComponentsDelta type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class UiComponentsDeltaConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "UiComponentsDelta");

  private UiComponentsDeltaConstants() {
  }
}
