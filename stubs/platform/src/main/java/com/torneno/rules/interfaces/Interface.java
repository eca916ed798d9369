// Stand-in for the platform's interface object type (a site page's "interface" object type).
package com.torneno.rules.interfaces;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class Interface {
  public static final QName QNAME = new QName(TypeRegistry.NS, "interface");

  private Interface() {
  }
}
