// Stand-in for the platform's site type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class SiteConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "Site");

  private SiteConstants() {
  }
}
