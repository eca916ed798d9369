// Stand-in for the platform's spreadsheet export: a record export writes the rows of its record type (source)
// that match the filters and search, sorted by sortInfo {field, ascending}, at most totalCount; its columns are the
// field query infos, else the columns expression (field names, comma-separated), else every field. A translation
// set export writes the set's strings (selected ids, needing translation, modified between the dates), one
// column per locale ("...locale-<id>") and per set column. The workbook is a minimal .xlsx: one sheet, a header
// row, then the rows. A guardrail request handed in is closed once the export is written.
package com.torneno.dataexport;

import com.fasterxml.jackson.databind.JsonNode;
import com.torneno.common.clientstate.ClientState;
import com.torneno.core.data.Record;
import com.torneno.loadguardrails.PendingRequest;
import com.torneno.platform.PlatformData;
import com.torneno.platform.Records;
import com.torneno.record.data.query.QueryRecord;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tracing.SafeTracer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.StreamingOutput;

public class DataExportStreamingOutput implements StreamingOutput {
  private static final String MAIN = "http://schemas.openxmlformats.org/spreadsheetml/2006/main";
  private static final String RELS = "http://schemas.openxmlformats.org/package/2006/relationships";
  private static final String DOC_RELS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
  private final List<String> columns;
  private final Supplier<List<Map<String, Object>>> rows;
  private final PendingRequest<?> pendingRequest;

  @SuppressWarnings("unchecked")
  public DataExportStreamingOutput(String source, TypedValue filters, DataExportServices dataExportServices, TypedValue appliedUserFilters,
      TypedValue facetOptionGroups, String searchQuery, Map<String, String> siteMetadata, TypedValue sortInfo, Long totalCount,
      String columnsExpression, Integer batchSize, TypedValue additionalBindings, ClientState clientState, QueryRecord queryRecord,
      DataExportCore.DataExportEnvironment environment, Record[] relatedRecordData, SafeTracer tracer, List<String> fieldQueryInfos,
      boolean isInsideSystemRule, PendingRequest<?> pendingRequest) {
    JsonNode type = Records.type(source);
    this.columns = !fieldQueryInfos.isEmpty() ? fieldQueryInfos
        : columnsExpression != null ? Arrays.stream(columnsExpression.split(",")).map(String::trim).collect(Collectors.toList()) : Records.fields(type);
    Map<String, Object> where = new HashMap<>();
    for (TypedValue f : new TypedValue[] {filters, appliedUserFilters}) {
      if (f != null && Records.plain(f) instanceof Map) {
        where.putAll((Map<String, Object>) Records.plain(f));
      }
    }
    Map<String, Object> sort = sortInfo != null && Records.plain(sortInfo) instanceof Map ? (Map<String, Object>) Records.plain(sortInfo) : Map.of();
    boolean ascending = !Arrays.asList("0", "false").contains(String.valueOf(sort.get("ascending")));
    this.rows = () -> Records.query(type, where, searchQuery, (String) sort.get("field"), ascending)
        .stream().limit(totalCount == null ? Long.MAX_VALUE : totalCount).collect(Collectors.toList());
    this.pendingRequest = pendingRequest;
  }

  public DataExportStreamingOutput(String source, TypedValue filters, DataExportServices dataExportServices, TypedValue appliedUserFilters,
      TypedValue facetOptionGroups, String searchQuery, Map<String, String> siteMetadata, TypedValue sortInfo, Long totalCount,
      String columnsExpression, Integer batchSize, TypedValue additionalBindings, ClientState clientState, QueryRecord queryRecord,
      DataExportCore.DataExportEnvironment environment, Record[] relatedRecordData, SafeTracer tracer, List<String> fieldQueryInfos,
      boolean isInsideSystemRule) {
    this(source, filters, dataExportServices, appliedUserFilters, facetOptionGroups, searchQuery, siteMetadata, sortInfo, totalCount, columnsExpression,
        batchSize, additionalBindings, clientState, queryRecord, environment, relatedRecordData, tracer, fieldQueryInfos, isInsideSystemRule, null);
  }

  public DataExportStreamingOutput(String translationSetName, List<String> columns, String source, TypedValue filters,
      DataExportServices dataExportServices, TypedValue appliedUserFilters, TypedValue facetOptionGroups, String searchQuery, TypedValue sortInfo,
      Long totalCount, int batchSize, ClientState clientState, DataExportCore.DataExportEnvironment environment, SafeTracer tracer,
      String[] localeColumns, String[] setColumns, Long[] selectedStringIds, Timestamp fromDate, Timestamp toDate, Boolean needsTranslationsOnly) {
    this.columns = columns;
    this.pendingRequest = null;
    this.rows = () -> {
      List<Map<String, Object>> strings = new ArrayList<>();
      for (JsonNode set : PlatformData.get("translations").path("sets")) {
        if (!set.path("name").asText().equals(translationSetName) && !set.path("uuid").asText().equals(source)) {
          continue;
        }
        for (JsonNode s : set.path("strings")) {
          Instant modified = s.has("lastModified") ? Instant.parse(s.get("lastModified").asText()) : null;
          boolean selected = selectedStringIds == null || selectedStringIds.length == 0 || Arrays.asList(selectedStringIds).contains(s.path("id").asLong());
          boolean inDates = modified == null
              || (fromDate == null || !modified.isBefore(fromDate.toInstant())) && (toDate == null || !modified.isAfter(toDate.toInstant()));
          if (selected && inDates && (!needsTranslationsOnly || Arrays.stream(localeColumns).anyMatch(l -> !s.path("translations").has(l)))) {
            Map<String, Object> row = new HashMap<>();
            columns.forEach(c -> row.put(c, c.contains("locale-") ? s.path("translations").path(c.substring(c.lastIndexOf('-') + 1)).asText(null)
                : s.path(c).asText(null)));
            strings.add(row);
          }
        }
      }
      return strings;
    };
  }

  @Override
  public void write(OutputStream out) throws IOException {
    try {
      ZipOutputStream zip = new ZipOutputStream(out);
      part(zip, "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
          + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
          + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
          + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
          + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>");
      part(zip, "_rels/.rels", "<Relationships xmlns=\"" + RELS + "\"><Relationship Id=\"rId1\" Type=\"" + DOC_RELS
          + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>");
      part(zip, "xl/workbook.xml", "<workbook xmlns=\"" + MAIN + "\" xmlns:r=\"" + DOC_RELS
          + "\"><sheets><sheet name=\"Export\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>");
      part(zip, "xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + RELS + "\"><Relationship Id=\"rId1\" Type=\"" + DOC_RELS
          + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>");
      StringBuilder sheet = new StringBuilder("<worksheet xmlns=\"" + MAIN + "\"><sheetData>");
      row(sheet, new ArrayList<>(columns));
      for (Map<String, Object> r : rows.get()) {
        row(sheet, columns.stream().map(r::get).collect(Collectors.toList()));
      }
      part(zip, "xl/worksheets/sheet1.xml", sheet.append("</sheetData></worksheet>").toString());
      zip.finish();
    } finally {
      if (pendingRequest != null) {
        pendingRequest.close();
      }
    }
  }

  private static void row(StringBuilder sheet, List<Object> cells) {
    sheet.append("<row>");
    for (Object cell : cells) {
      if (cell instanceof Number) {
        sheet.append("<c><v>").append(cell).append("</v></c>");
      } else if (cell != null) {
        String text = cell.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sheet.append("<c t=\"inlineStr\"><is><t>").append(text).append("</t></is></c>");
      } else {
        sheet.append("<c/>");
      }
    }
    sheet.append("</row>");
  }

  private static void part(ZipOutputStream zip, String name, String xml) throws IOException {
    zip.putNextEntry(new ZipEntry(name));
    zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    zip.closeEntry();
  }
}
