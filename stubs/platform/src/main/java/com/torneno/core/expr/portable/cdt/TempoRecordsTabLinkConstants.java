// Stand-in for the platform's records tab link type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class TempoRecordsTabLinkConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "TempoRecordsTabLink");

  private TempoRecordsTabLinkConstants() {
  }
}
