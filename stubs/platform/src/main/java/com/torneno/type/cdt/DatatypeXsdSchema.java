// Stand-in for the platform's CDT schema value: namespace, name and the XSD text.
package com.torneno.type.cdt;

public class DatatypeXsdSchema {
  private final String namespace;
  private final String name;
  private final String schema;

  public DatatypeXsdSchema(String namespace, String name, String schema) {
    this.namespace = namespace;
    this.name = name;
    this.schema = schema;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getName() {
    return name;
  }

  public String getSchema() {
    return schema;
  }
}
