// Stand-in for the platform's record list application type name.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class RecordInstanceListIdentifierConstants {
  public static final QName QNAME = new QName(TypeRegistry.NS, "RecordInstanceListIdentifier");

  private RecordInstanceListIdentifierConstants() {
  }
}
