/*
 * Turns base-64 text holding an XSD document into a DatatypeXsdSchema by parsing it with a
 * namespace-aware DOM parser. Bad encoding, unparsable XML or a document that is not a schema all
 * surface as IllegalArgumentException. The decoded XML text is kept in the result.
 */
package com.torneno.resource.util;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DatatypeXsdSchema;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DatatypeXsdSchemaDecoder {
  private static final String XSD = XMLConstants.W3C_XML_SCHEMA_NS_URI;

  private DatatypeXsdSchemaDecoder() {
  }

  /**
   * The CDT schema of a base-64 encoded XSD: its target namespace and the name of its first complex
   * type. Null for null or empty input.
   */
  public static DatatypeXsdSchema decodeDatatypeXsdSchema(String encodedDatatypeXsdSchema, TypeService typeService) {
    // Blank input also returns null, because the text is trimmed before the emptiness check.
    if (encodedDatatypeXsdSchema == null || encodedDatatypeXsdSchema.trim().isEmpty()) {
      return null;
    }
    // The MIME decoder skips line breaks and other characters outside the base-64 alphabet, so
    // wrapped text decodes. Bad padding throws IllegalArgumentException here, outside the try
    // block.
    byte[] xsd = Base64.getMimeDecoder().decode(encodedDatatypeXsdSchema.trim());
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // Any DOCTYPE makes parsing fail, so the parser never processes DTDs or entity declarations
      // from the input.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element schema = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xsd)).getDocumentElement();
      NodeList types = schema.getElementsByTagNameNS(XSD, "complexType");
      // The root must be in the XML Schema namespace. complexType elements are found at any depth
      // in document order, so a nested type can be the first one found.
      if (!XSD.equals(schema.getNamespaceURI()) || types.getLength() == 0) {
        throw new IllegalArgumentException("The XSD schema defines no complex type");
      }
      // The stored schema text is decoded from the bytes as UTF-8, whatever encoding the XML
      // declaration names.
      return new DatatypeXsdSchema(schema.getAttribute("targetNamespace"), ((Element) types.item(0)).getAttribute("name"),
          new String(xsd, StandardCharsets.UTF_8));
    } catch (IllegalArgumentException e) {
      // Rethrown unchanged so the no-complex-type message is not wrapped by the general catch
      // below.
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("Not an XSD schema", e);
    }
  }
}
