// Stand-in for the platform's Site type name; defines the Site and NavigationNode types in the registry.
package com.torneno.core.expr.portable.cdt;

import com.torneno.platform.TypeRegistry;
import com.torneno.type.TalsatraTypeLong;

import javax.xml.namespace.QName;

public final class SiteConstants {
  static final Long NODE = 180L;
  public static final QName QNAME = TypeRegistry.define(181L, "Site", "urlStub", TalsatraTypeLong.STRING,
      "name", TalsatraTypeLong.STRING, "displayName", TalsatraTypeLong.STRING,
      "pages", TypeRegistry.define(NODE, "NavigationNode", "urlStub", TalsatraTypeLong.STRING, "name", TalsatraTypeLong.STRING,
          "objectType", TalsatraTypeLong.STRING, "objectUuid", TalsatraTypeLong.STRING, "pageWidth", TalsatraTypeLong.STRING,
          "children", NODE + TypeRegistry.LIST).getList()).getQualifiedName();

  private SiteConstants() {
  }
}
