package com.torneno.rest.datastore;

import static com.google.common.base.Preconditions.checkNotNull;

import com.torneno.content.util.ContentUtils;
import com.torneno.resource.util.DatatypeXsdSchemaDecoder;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DatatypeXsdSchema;
import com.torneno.type.config.xsd.DatatypeXsdSchemaUpdateProcessor;
import com.torneno.type.external.DataStoreSchemaService;
import com.torneno.type.external.config.DataStoreConfigRepository;
import com.torneno.type.external.config.PersistedDataStoreConfig;
import com.torneno.type.external.config.content.DataStoreConfigRepositoryContentImpl;
import com.torneno.type.model.DatatypeModelRepositoryProvider;
import com.google.common.base.Strings;

import java.io.InputStream;

import javax.ws.rs.FormParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

/**
 * Serves a preview of the DDL SQL that a data store schema change would run, as a downloadable
 * text file. The constructor rejects any null dependency with a NullPointerException.
 */
@Path("/")
public class DataStoreRestResource {

  private static final String FILE_SUFFIX = " DDL.sql";
  private static final String DEFAULT_FILE_NAME = "data_store";
  private static final String EXTENSION_XSD = "xsd";

  private final DataStoreSchemaService dataStoreSchemaService;
  private final ServiceContextProvider serviceContextProvider;
  private final TypeService typeService;
  private final DatatypeModelRepositoryProvider dtmRepoProvider;
  private final DatatypeXsdSchemaUpdateProcessor datatypeXsdSchemaUpdateProcessor;
  private final ContentStreamHelper contentStreamHelper;

  public DataStoreRestResource(
      DataStoreSchemaService dataStoreSchemaService,
      ServiceContextProvider serviceContextProvider,
      TypeService typeService,
      DatatypeModelRepositoryProvider datatypeModelRepositoryProvider,
      DatatypeXsdSchemaUpdateProcessor datatypeXsdSchemaUpdateProcessor,
      ContentStreamHelper contentStreamHelper) {
    this.dataStoreSchemaService = checkNotNull(dataStoreSchemaService);
    this.serviceContextProvider = checkNotNull(serviceContextProvider);
    this.typeService = checkNotNull(typeService);
    this.dtmRepoProvider = checkNotNull(datatypeModelRepositoryProvider);
    this.datatypeXsdSchemaUpdateProcessor = checkNotNull(datatypeXsdSchemaUpdateProcessor);
    this.contentStreamHelper = checkNotNull(contentStreamHelper);
  }

  /**
   * Whenever a data store schema is being changed, we want to show the user the DDL SQL which the
   * schema change will execute.
   *
   * @param dataStoreIdStr the numeric ID of the data store whose current (published) schema should
   *     be the base point for calculating the update DDL script
   * @param xsdFileDocIdStr Optional parameter: if the user uploads and XSD during the schema
   *     update, this should be the document ID of that uploaded XSD.
   * @param encodedDatatypeXsdSchema Optional parameter: if the user did not upload an XSD during
   *     the schema update and the data store is tied to an CDT, the base-64 encoded XSD schema of
   *     the CDT.
   * @param userAgent The user agent
   * @return A REST response containing a stream of the DDL SQL script
   * @throws Exception in case of errors reading or creating the DDL
   */
  @Path("/schema")
  @Produces(MediaType.TEXT_PLAIN)
  @POST
  public Response streamSqlScript(
      @FormParam("dataStoreId") String dataStoreIdStr,
      @FormParam("xsdFileDocId") String xsdFileDocIdStr,
      @FormParam("encodedDatatypeXsd") String encodedDatatypeXsdSchema,
      @HeaderParam("user-agent") final String userAgent)
      throws Exception {
    DataStoreConfigRepository dscr =
        new DataStoreConfigRepositoryContentImpl(serviceContextProvider, dtmRepoProvider);
    // The data store ID is required. A null, empty or non-numeric value throws
    // NumberFormatException, unlike xsdFileDocId, which may be absent.
    Long dataStoreId = Long.parseLong(dataStoreIdStr);
    PersistedDataStoreConfig dsc = dscr.getLatestPublishedVersion(dataStoreId);
    // This is decoded even when an uploaded document is given. The result is only used when
    // xsdFileDocId is absent.
    DatatypeXsdSchema datatypeXsdSchema =
        DatatypeXsdSchemaDecoder.decodeDatatypeXsdSchema(encodedDatatypeXsdSchema, typeService);

    // A null or empty string means no XSD was uploaded. Any other non-numeric value still throws
    // NumberFormatException.
    Long xsdFileDocId =
        Strings.isNullOrEmpty(xsdFileDocIdStr) ? null : Long.valueOf(xsdFileDocIdStr);
    String sqlUpdateScript = getDdlUpdateScript(dsc, xsdFileDocId, datatypeXsdSchema);

    return contentStreamHelper
        .createResponseBuilder(
            sqlUpdateScript, MediaType.TEXT_PLAIN, userAgent, getDdlScriptFileName(dsc))
        .build();
  }

  /**
   * Sources are tried in a fixed order: the uploaded XSD document, then the submitted CDT schema
   * merged onto its datatype, then the stored schema alone. The first two compute the DDL before
   * saving, from the XSD stream they supply.
   */
  private String getDdlUpdateScript(
      PersistedDataStoreConfig dsc, Long xsdFileDocId, DatatypeXsdSchema datatypeXsdSchema)
      throws Exception {
    if (xsdFileDocId != null) {
      ServiceContext serviceContext = serviceContextProvider.get();
      ContentService contentService = ServiceLocator.getContentService(serviceContext);
      // Retrieval is given xsd as the only accepted extension.
      Document doc =
          ContentUtils.retrieveUploadedDocument(xsdFileDocId, new String[] { EXTENSION_XSD },
              contentService);
      // The stream is closed once the DDL is computed, even if computing it throws.
      try (InputStream typeXsdIS = doc.getInputStream()) {
        return dataStoreSchemaService.getUpdateDdlPreSave(dsc.getId(), typeXsdIS);
      }
    }

    if (datatypeXsdSchema != null) {
      QName qname =
          new QName(datatypeXsdSchema.getNamespace(), datatypeXsdSchema.getName());
      Datatype datatype = typeService.getTypeByQualifiedName(qname);
      // A null result means no active datatype has this namespace and name. The request fails
      // rather than falling back to the stored schema.
      if (datatype == null) {
        throw new IllegalArgumentException(
            "The active version of the datatype "
                + qname
                + " cannot be found.  The datatype was probably deleted."
                + "  Cannot validate the data store schema of a deleted type.");
      }
      // The submitted schema changes are merged into the current datatype's XSD. The stream is
      // closed after the DDL is computed.
      try (InputStream typeXsdIS =
          datatypeXsdSchemaUpdateProcessor.mergeDatatypeXsdSchemaChanges(
              datatypeXsdSchema, datatype)) {
        return dataStoreSchemaService.getUpdateDdlPreSave(dsc.getId(), typeXsdIS);
      }
    }

    return dataStoreSchemaService.getUpdateDdl(dsc.getId());
  }

  /**
   * For example, "Orders" becomes "Orders DDL.sql", and a null or empty name becomes "data_store
   * DDL.sql". Invalid file name characters are stripped only from a non-empty name.
   */
  private String getDdlScriptFileName(PersistedDataStoreConfig dsc) {
    String fileName = dsc.getName();
    if (Strings.isNullOrEmpty(fileName)) {
      fileName = DEFAULT_FILE_NAME;
    } else {
      fileName = ContentUtils.removeAllInvalidFileNameCharacters(fileName);
    }
    return fileName + FILE_SUFFIX;
  }
}
