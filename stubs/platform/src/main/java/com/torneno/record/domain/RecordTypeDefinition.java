// Stand-in for the platform's record type definition: an XML bean (JAXB) of the data file's record type fields.
package com.torneno.record.domain;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "recordType")
@XmlAccessorType(XmlAccessType.FIELD)
public class RecordTypeDefinition implements SupportsReadOnlyReplicatedRecordType {
  private static final ObjectMapper FIELDS = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
      .setVisibility(PropertyAccessor.FIELD, Visibility.ANY).setSerializationInclusion(Include.NON_NULL)
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  @XmlAttribute
  private Long id;
  private String uuid;
  private String urlStub;
  private String name;
  private String pluralName;
  private Boolean replicaEnabled;
  @XmlElement(name = "field")
  private List<Field> fields = new ArrayList<>();

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Field {
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String type;

    public String getName() {
      return name;
    }

    public String getType() {
      return type;
    }
  }

  /** The definition of a data file entry (or any JSON-like map of the same fields). */
  public static RecordTypeDefinition of(Object json) {
    return FIELDS.convertValue(json, RecordTypeDefinition.class);
  }

  public ObjectNode toJson() {
    return FIELDS.valueToTree(this);
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getUrlStub() {
    return urlStub;
  }

  @Override
  public String getName() {
    return name;
  }

  public boolean getIsReplicaEnabled() {
    return Boolean.TRUE.equals(replicaEnabled);
  }

  public List<Field> getFields() {
    return fields;
  }
}
