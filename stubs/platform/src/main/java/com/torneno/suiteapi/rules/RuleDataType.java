// Stand-in for the platform's expression rule object type (a site page's "rule" object type).
package com.torneno.suiteapi.rules;

import com.torneno.platform.TypeRegistry;

import javax.xml.namespace.QName;

public final class RuleDataType {
  public static final QName QNAME = new QName(TypeRegistry.NS, "rule");

  private RuleDataType() {
  }
}
