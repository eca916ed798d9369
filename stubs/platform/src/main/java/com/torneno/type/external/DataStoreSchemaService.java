// Stand-in for the platform's data store schema service: MySQL DDL for the data file's data store (the tables of
// its entities), and before a save, the tables and columns that a new XSD's complex types add to those entities.
package com.torneno.type.external;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.torneno.type.external.config.DataStoreConfigRepository;

import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public interface DataStoreSchemaService {
  Map<String, String> SQL_TYPES = Map.of("int", "INT", "integer", "INT", "long", "BIGINT", "boolean", "BIT",
      "double", "DOUBLE", "decimal", "DOUBLE", "date", "DATE", "time", "TIME", "dateTime", "TIMESTAMP");

  default String getUpdateDdl(Long dataStoreId) {
    JsonNode store = DataStoreConfigRepository.dataStore(dataStoreId);
    StringBuilder ddl = new StringBuilder("-- Data store " + store.path("name").asText() + "\n");
    for (JsonNode entity : store.path("entities")) {
      Map<String, String> columns = new LinkedHashMap<>();
      String key = entity.path("primaryKey").asText();
      entity.path("fields").forEach(f -> columns.put(f.asText(), f.asText().equals(key) ? "INT NOT NULL AUTO_INCREMENT PRIMARY KEY" : "VARCHAR(255)"));
      createTable(ddl, entity.path("name").asText(), columns);
    }
    return ddl.toString();
  }

  default String getUpdateDdlPreSave(Long dataStoreId, InputStream typeXsd) throws Exception {
    JsonNode store = DataStoreConfigRepository.dataStore(dataStoreId);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    NodeList types = factory.newDocumentBuilder().parse(typeXsd).getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "complexType");
    StringBuilder ddl = new StringBuilder("-- Data store " + store.path("name").asText() + "\n");
    int header = ddl.length();
    for (int i = 0; i < types.getLength(); i++) {
      String table = ((Element) types.item(i)).getAttribute("name");
      if (table.isEmpty()) {
        continue;
      }
      JsonNode entity = MissingNode.getInstance();
      for (JsonNode e : store.path("entities")) {
        entity = e.path("name").asText().equals(table) ? e : entity;
      }
      Set<String> stored = new HashSet<>();
      entity.path("fields").forEach(f -> stored.add(f.asText()));
      Map<String, String> columns = new LinkedHashMap<>();
      NodeList elements = ((Element) types.item(i)).getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "element");
      for (int j = 0; j < elements.getLength(); j++) {
        Element element = (Element) elements.item(j);
        if (!stored.contains(element.getAttribute("name"))) {
          columns.put(element.getAttribute("name"), SQL_TYPES.getOrDefault(element.getAttribute("type").replaceAll(".*:", ""), "VARCHAR(255)"));
        }
      }
      if (entity.isMissingNode()) {
        createTable(ddl, table, columns);
      } else {
        columns.forEach((c, t) -> ddl.append("ALTER TABLE `").append(table).append("` ADD COLUMN `").append(c).append("` ").append(t).append(";\n"));
      }
    }
    return ddl.length() == header ? ddl.append("-- No changes\n").toString() : ddl.toString();
  }

  private static void createTable(StringBuilder ddl, String table, Map<String, String> columns) {
    StringBuilder cols = new StringBuilder();
    columns.forEach((c, t) -> cols.append(cols.length() == 0 ? "" : ",\n").append("  `").append(c).append("` ").append(t));
    ddl.append("CREATE TABLE IF NOT EXISTS `").append(table).append("` (\n").append(cols).append("\n);\n");
  }
}
