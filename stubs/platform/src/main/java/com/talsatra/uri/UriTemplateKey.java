// Stand-in for the platform's URI template key: a value of datatype, rel, type and scope.
package com.talsatra.uri;

import java.util.Objects;

import javax.xml.namespace.QName;

public final class UriTemplateKey {
  private final QName datatypeQName;
  private final String rel;
  private final String type;
  private final String scope;

  private UriTemplateKey(QName datatypeQName, String rel, String type, String scope) {
    this.datatypeQName = datatypeQName;
    this.rel = rel;
    this.type = type;
    this.scope = scope;
  }

  public static Builder builder(QName datatypeQName) {
    return new Builder(datatypeQName);
  }

  public QName getDatatypeQName() {
    return datatypeQName;
  }

  public String getRel() {
    return rel;
  }

  public String getType() {
    return type;
  }

  public String getScope() {
    return scope;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof UriTemplateKey)) {
      return false;
    }
    UriTemplateKey k = (UriTemplateKey) o;
    return datatypeQName.equals(k.datatypeQName) && Objects.equals(rel, k.rel) && Objects.equals(type, k.type)
        && Objects.equals(scope, k.scope);
  }

  @Override
  public int hashCode() {
    return Objects.hash(datatypeQName, rel, type, scope);
  }

  @Override
  public String toString() {
    return datatypeQName + " " + rel + (type == null ? "" : " " + type) + (scope == null ? "" : " " + scope);
  }

  public static final class Builder {
    private final QName datatypeQName;
    private String rel;
    private String type;
    private String scope;

    private Builder(QName datatypeQName) {
      this.datatypeQName = datatypeQName;
    }

    public Builder setRel(String rel) {
      this.rel = rel;
      return this;
    }

    public Builder setType(String type) {
      this.type = type;
      return this;
    }

    public Builder setScope(String scope) {
      this.scope = scope;
      return this;
    }

    public UriTemplateKey build() {
      return new UriTemplateKey(datatypeQName, rel, type, scope);
    }
  }
}
