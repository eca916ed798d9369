/*
 * Serves portal document endpoints over JAX-RS under a service account: multipart upload into a
 * transient folder, a later JSON submit that validates those uploads and moves them to permanent
 * targets, document info lookup, numeric-id-to-uuid lookup, and file download with an optional
 * version. Each endpoint first checks the portal feature toggle (404 when off) and then the
 * service-account username (401 when empty) before building a ServiceContext for that account.
 * Upload, download and info requests each pass through their own guardrail manager, which can
 * reject them with 503. On a successful download the pending guardrail request is kept alive
 * inside the returned stream. Upload parsing and storage sit behind FileUploadDelegate, with
 * DefaultFileUploadDelegate used by the endpoint, and file sizes and request counts are recorded
 * through ProductMetricsAggregatedDataCollector.
 */
package com.torneno.rest.portalsupport.document;

import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.config.ApplicationContextHolder;
import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.common.net.MimeTypeMap;
import com.torneno.common.webapi.WebApiErrorBuilder;
import com.torneno.content.CachingContentService;
import com.torneno.content.ContentUrlService;
import com.torneno.content.DocumentFile;
import com.torneno.content.ExtendedContentService;
import com.torneno.content.FileDownloadService;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.exceptions.TalsatraErrorCode;
import com.torneno.features.FeatureToggleClient;
import com.torneno.loadguardrails.GuardrailManager;
import com.torneno.loadguardrails.PendingRequest;
import com.torneno.object.exceptions.TalsatraObjectActionException;
import com.torneno.portals.guardrails.PortalGuardrailManagerFactory;
import com.torneno.portalsupport.rest.PortalRestServiceUtils;
import com.torneno.process.runtime.forms.components.FileUploadMetadata;
import com.torneno.process.runtime.forms.components.InlineFileUpload;
import com.torneno.record.ui.OpaqueUrlBuilder;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.file.validator.ValidatingServletFileUpload;
import com.torneno.security.file.validator.antivirus.exceptions.VirusFoundException;
import com.torneno.security.file.validator.extension.exceptions.BlockedExtensionException;
import com.torneno.security.file.validator.extension.exceptions.MimeTypeMismatchException;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.SuiteConfigurationProvider;
import com.torneno.suiteapi.collaboration.Document;
import com.torneno.suiteapi.collaboration.DocumentService;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.ValidationItem;
import com.torneno.suiteapi.common.exceptions.TalsatraException;
import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidDocumentException;
import com.torneno.suiteapi.common.exceptions.InvalidVersionException;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.content.Content;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.tempo.api.FileServlet;
import com.torneno.tracing.CloseableSpan;
import com.torneno.tracing.TracingContext;
import com.torneno.tracing.TracingHelper;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.sun.jersey.spi.container.ContainerRequest;

import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.ObjLongConsumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All fields are set once in the constructor. Per-request services such as the content, document
 * and extended content services are looked up inside each handler from the service-account
 * ServiceContext.
 */
@Path("/")
public class PortalDocumentRestService {

  private static final Logger LOG = LoggerFactory.getLogger(PortalDocumentRestService.class);
  private static final String CONTENT_DISPOSITION = "Content-Disposition";
  private static final String JSON_MIME_TYPE = "application/json";
  /**
   * Strips carriage returns and line feeds from the display name before it goes into
   * Content-Disposition, so a name like "a\r\nb.txt" becomes "ab.txt" and cannot start a new
   * header line.
   */
  private static final Pattern CRLF_PATTERN = Pattern.compile("[\\r\\n]");
  /**
   * Used with String.matches, so the whole identifier must be an optional minus sign followed by
   * digits: "42" and "-7" match, "42a" does not. A match longer than long can hold still fails in
   * Long.parseLong with NumberFormatException.
   */
  private static final String NUMBER_REGEX = "-?\\d+";

  /**
   * Metric keys for download size, viewer size and info count. The component request header
   * decides between the first two.
   */
  private static final String DOWNLOAD_FILE_SIZE_METRIC = "portals.document.download.fileSize";
  private static final String VIEWER_FILE_SIZE_METRIC = "portals.document.view.fileSize";
  private static final String DOCUMENT_INFO_METRIC = "portals.document.properties";
  /**
   * Both loggers record the summed byte size of a batch. The temp logger is fed by
   * uploadTransientFiles, and the destination logger is passed to the move in validateAndMoveFile.
   */
  private static final Consumer<Integer> TEMP_FILE_SIZE_METRIC_LOGGER = (fileSize) -> ProductMetricsAggregatedDataCollector.recordData("portals.document.upload.temp.fileSize", fileSize);
  private static final Consumer<Integer> DESTINATION_FILE_SIZE_METRIC_LOGGER = (fileSize) -> ProductMetricsAggregatedDataCollector.recordData("portals.document.upload.target.fileSize", fileSize);

  /**
   * Request type names handed to the guardrail managers, one for each throttled endpoint.
   */
  private static final String REQUEST_TYPE_NAME_UPLOAD_FILE = "Upload File";

  private static final String REQUEST_TYPE_NAME_DOCUMENT_INFO = "Document Info";

  private static final String REQUEST_TYPE_NAME_DOWNLOAD_FILE = "Download File";

  /**
   * Used only by filenameToMediaType to choose the download Content-Type from the file name.
   */
  private final MimeTypeMap mimeTypeMap;

  private final ExtendedGroupService extendedGroupService;
  private final FileDownloadService fileDownloadService;
  /**
   * Each manager throttles one endpoint: upload, download and info. Each is null when the
   * constructor received no factory.
   */
  private final GuardrailManager fileUploadGuardrailManager;
  private final GuardrailManager documentDownloadLinkGuardrailManager;
  private final GuardrailManager documentInfoGuardrailManager;
  private final FeatureToggleClient featureToggleClient;
  private final SuiteConfigurationProvider suiteConfigurationProvider;
  /**
   * Clock source. The package-private constructor supplies Instant::now.
   */
  private final Supplier<Instant> instantSupplier;


  /**
   * Production constructor; it delegates to the protected one with the system clock.
   */
  PortalDocumentRestService(FileDownloadService fileDownloadService,
      MimeTypeMap mimeTypeMap,
      PortalGuardrailManagerFactory portalGuardrailManagerFactory,
      ExtendedGroupService extendedGroupService,
      SuiteConfigurationProvider suiteConfigurationProvider,
      FeatureToggleClient featureToggleClient) {
    this(fileDownloadService, mimeTypeMap, portalGuardrailManagerFactory, extendedGroupService, suiteConfigurationProvider, featureToggleClient,
        Instant::now);
  }

  /**
   * Takes the clock as a parameter, so a fixed Supplier<Instant> can be passed in place of
   * Instant::now.
   */
  protected PortalDocumentRestService(FileDownloadService fileDownloadService,
      MimeTypeMap mimeTypeMap,
      PortalGuardrailManagerFactory portalGuardrailManagerFactory,
      ExtendedGroupService extendedGroupService,
      SuiteConfigurationProvider suiteConfigurationProvider,
      FeatureToggleClient featureToggleClient,
      Supplier<Instant> instantSupplier) {
    this.mimeTypeMap = mimeTypeMap;
    this.featureToggleClient = featureToggleClient;

    // The factory may be null, so check it before asking it for guardrail managers.
    this.fileUploadGuardrailManager = (portalGuardrailManagerFactory == null) ? null : portalGuardrailManagerFactory.forFileUpload();
    this.documentDownloadLinkGuardrailManager = (portalGuardrailManagerFactory == null) ? null : portalGuardrailManagerFactory.forFileDownload();
    this.documentInfoGuardrailManager = (portalGuardrailManagerFactory == null) ? null : portalGuardrailManagerFactory.forDocumentInfoDownload();
    this.fileDownloadService = fileDownloadService;
    this.extendedGroupService = extendedGroupService;
    this.suiteConfigurationProvider = suiteConfigurationProvider;
    this.instantSupplier = instantSupplier;
  }

  /**
   * Resolves the service account, builds a DefaultFileUploadDelegate bound to that account's
   * ServiceContext and extended content service, then runs the shared upload path inside a tracing
   * span. The toggle is checked before the username, so a disabled feature answers 404 even when
   * no account is configured.
   */
  @POST
  @Path("/upload")
  public Response uploadFile(@Context HttpServletRequest request, @Context ServletContext context) {
    if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }
    final String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();

    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
    final ServiceContext sc = ServiceContextFactory.getServiceContext(serviceAcctUsername);
    ExtendedContentService ecs = (ExtendedContentService) ServiceLocator.getService(sc, "extended-content-service");
    OpaqueUrlBuilder opaqueIdBuilder = ApplicationContextHolder.getBean(OpaqueUrlBuilder.class);
    FileUploadDelegate defaultUploadDelegate = new DefaultFileUploadDelegate(sc, opaqueIdBuilder, ecs);
    LOG.debug("Service account used for file upload: {}", sc.getName());
    try (CloseableSpan span = TracingHelper.createCloseableSpan("Portals File Upload")) {
      return uploadFileInternal(defaultUploadDelegate, request, context, sc);
    }
  }

  /**
   * Parses a multipart upload request and stores its files as transient documents.
   *
   * Returns
   * StatusCode 200 -> if the files were successfully uploaded.
   * StatusCode 400 -> if parsing request failed or file upload failed
   * StatusCode 503 -> if the upload guardrail rejected the request
   */
  public Response uploadFileInternal(
      FileUploadDelegate delegate,
      HttpServletRequest request,
      ServletContext context,
      ServiceContext sc) {
    // Checked before the guardrail is asked, so a request that is not multipart gets 400 without
    // taking a guardrail slot.
    if (!ServletFileUpload.isMultipartContent(request)) {
      LOG.error("Expected a multipart request in order to upload a file");
      return Response.status(Response.Status.BAD_REQUEST).build();
    }
    // The pending request is closed by try-with-resources on every path out of this block,
    // including the error returns.
    try (PendingRequest<?> fileUploadRequest = fileUploadGuardrailManager.request(REQUEST_TYPE_NAME_UPLOAD_FILE)) {
      if (fileUploadRequest.isRejected()) {
        return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
      }
      // Resolved once up front because every localized error body built below uses it.
      Locale defaultLocale = currentLocale(sc);
      List<FileItem> uploadItems;
      try (CloseableSpan span = TracingHelper.createDebugCloseableSpanIfParent(
          "Portals Parse FileUpload Request",
          TracingContext.FILE_UPLOAD.getConfigName()
      )) {
        // Besides FileUploadException, this can throw the validator's BlockedExtensionException,
        // MimeTypeMismatchException or VirusFoundException. Each of these is mapped to its own
        // localized error code below.
        uploadItems = delegate.parseFileUploadRequest(request, context);
      } catch (FileUploadException e) {
        // An IOFileUploadException is treated as an interrupted transfer and logged only at debug
        // level, while other parse failures are logged as errors. Both return 400 without a body.
        if (e instanceof FileUploadBase.IOFileUploadException) {
          LOG.debug("IO Exception occurred while uploading a file, probably due to a user cancelling an upload or losing connectivity",
              e);
        } else {
          LOG.error("Failed to parse the request to upload files", e);
        }
        return Response.status(Response.Status.BAD_REQUEST).build();
      } catch (BlockedExtensionException e) {
        // A null or empty extension selects the code that takes only the filename. Otherwise the
        // code gets both filename and extension, e.g. "run.exe" with "exe".
        TalsatraException talsatraException = Strings.isNullOrEmpty(e.getExtension())
            ? new TalsatraException(
                ErrorCode.INLINE_FILE_UPLOAD_BLOCKED_EMPTY_EXTENSION,
                e.getFilename())
            : new TalsatraException(
                ErrorCode.INLINE_FILE_UPLOAD_BLOCKED_EXTENSION,
                e.getFilename(), e.getExtension());
        return buildFileUploadErrorResponse(talsatraException, defaultLocale);
      } catch (MimeTypeMismatchException e) {
        TalsatraException talsatraException =
            new TalsatraException(
                ErrorCode.INLINE_FILE_UPLOAD_BLOCKED_FILE_TYPE_MISMATCH,
                e.getFilename(), e.getExtension());
        return buildFileUploadErrorResponse(talsatraException, defaultLocale);
      } catch (VirusFoundException e) {
        TalsatraException talsatraException =
            new TalsatraException(ErrorCode.INLINE_FILE_UPLOAD_VIRUS_FOUND,
                e.getFilename());
        return buildFileUploadErrorResponse(talsatraException, defaultLocale);
      }
      try (CloseableSpan span = TracingHelper.createDebugCloseableSpanIfParent(
          "Portals Upload Transient Files",
          TracingContext.FILE_UPLOAD.getConfigName()
      )) {
        // The item sizes are summed into the temp-size metric before storing. A TalsatraException
        // from the store becomes a localized 400 JSON error.
        JSONArray uploadResultJson = delegate.uploadTransientFiles(uploadItems, TEMP_FILE_SIZE_METRIC_LOGGER);
        return Response.status(Response.Status.OK).header(HttpHeaders.CONTENT_TYPE, JSON_MIME_TYPE)
            .entity(uploadResultJson.toString()).build();
      } catch (TalsatraException e) {
        return buildFileUploadErrorResponse(e, defaultLocale);
      }
    } catch (Exception e) {
      LOG.error("Error when trying to upload a file", e);
      return Response.status(Response.Status.BAD_REQUEST).build();
    }
  }

  /**
   * Every upload error returns 400 with a JSON error body built from the TalsatraException and the
   * given locale.
   */
  private Response buildFileUploadErrorResponse(TalsatraException talsatraException, Locale locale) {
    WebApiErrorBuilder builder = new WebApiErrorBuilder(talsatraException, locale);
    return Response.status(Response.Status.BAD_REQUEST)
        .header(HttpHeaders.CONTENT_TYPE, JSON_MIME_TYPE)
        .entity(builder.build()).build();
  }

  /**
   * Moves files uploaded through {@code /upload} from the transient folder to their permanent targets.
   *
   * @param metadataJson JSON map of document ids to their upload metadata
   */
  @POST
  @Consumes("application/json")
  @Path("/submitUploads")
  public Response submitUploads(String metadataJson) {
    if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }
    final String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();

    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
    final ServiceContext sc = ServiceContextFactory.getServiceContext(serviceAcctUsername);
    // The locale falls back to US through currentLocale when the service account's context has
    // none.
    LocaleFormatter errorCodeFormatter = new LocaleFormatter(currentLocale(sc));
    try (CloseableSpan span = TracingHelper.createCloseableSpan("Portals Submit File Uploads")) {
      return submitUploadsInternal(sc, errorCodeFormatter, metadataJson);
    }
  }

  /**
   * Any exception that escapes parsing, validation or the move becomes a 400 with the generic
   * invalid-request code. Only TalsatraObjectActionException from the move is mapped separately, to
   * 404.
   */
  public Response submitUploadsInternal(ServiceContext sc, LocaleFormatter errorCodeFormatter, String metadataJson) {
    ContentService cs = ServiceLocator.getContentService(sc);
    // The same CachingContentService instance is passed to parseFileUploadInfo, getValidationItems
    // and the document mover, so all three steps read content through one wrapper.
    CachingContentService cachingContentService = new CachingContentService(cs, sc);

    try {
      Map<Integer, FileUploadMetadata> uploadsInfo = parseFileUploadInfo(metadataJson, cachingContentService);
      return validateAndMoveFile(uploadsInfo, sc, cachingContentService);
    } catch (Exception e) {
      // The body is {"responseType":"ERROR","errorMessage":"<code>"} with the generic
      // invalid-request code, whatever the underlying failure was.
      ErrorCode errorCode = ErrorCode.PORTALS_INVALID_FILE_MOVER_REQUEST_CONTENT;
      String formattedMessage = getErrorJsonObject(errorCode).toString();
      return buildFileMoverResponse(Response.Status.BAD_REQUEST, formattedMessage);
    }
  }

  /**
   * Runs every validation before moving anything. A batch with any invalid entry moves no files
   * and answers 404 naming the first failing code, while a clean batch is moved and answers 200
   * with no body.
   */
  private Response validateAndMoveFile(Map<Integer, FileUploadMetadata> uploadsInfo,
      ServiceContext sc, ContentService cs) {
    List<ValidationItem> validations = getValidationItems(sc, uploadsInfo, cs);
    if (!validations.isEmpty()) {
      ValidationItem validation = validations.get(0);
      // only the first validation error is returned
      String validationError = getErrorJsonObject(validation.getValidationCode()).toString();
      // send it as a response to client
      return buildFileMoverResponse(Response.Status.NOT_FOUND, validationError);
    }

    try {
      // The mover gets the same content service and context that were used for validation.
      // moveFilesToPermanentTarget reports the moved sizes through the destination metric logger.
      InlineFileUpload.UploadedDocumentMoverImpl uploadedDocumentMover = new InlineFileUpload.UploadedDocumentMoverImpl(cs, sc);
      InlineFileUpload.moveFilesToPermanentTarget(uploadsInfo, uploadedDocumentMover, DESTINATION_FILE_SIZE_METRIC_LOGGER);
      return Response.ok().build();
    } catch (TalsatraObjectActionException e) {
      String moveFileError = getErrorJsonObject(e.getErrorCode()).toString();
      return buildFileMoverResponse(Response.Status.NOT_FOUND, moveFileError);
    }
  }

  /**
   * Builds the shared error body. errorMessage holds errorCode.toString() rather than text
   * produced by a LocaleFormatter.
   */
  private JSONObject getErrorJsonObject(TalsatraErrorCode errorCode) {
    JSONObject errorJsonObject = new JSONObject();
    errorJsonObject.put("responseType", "ERROR");
    errorJsonObject.put("errorMessage", errorCode.toString());
    return errorJsonObject;
  }

  /**
   * The first argument is the HTTP status of the response, and errorMessage must already be JSON
   * text, because it is sent as-is under the JSON content type.
   */
  private Response buildFileMoverResponse(Response.Status errorCode, String errorMessage) {
    return Response.status(errorCode)
        .header(HttpHeaders.CONTENT_TYPE, JSON_MIME_TYPE)
        .entity(errorMessage)
        .build();
  }

  /**
   * Validates every entry rather than stopping at the first failure. It logs one localized line
   * per failing document, joining that document's messages with commas. Items are returned in the
   * iteration order of the HashMap from parseFileUploadInfo, so the "first" error reported by
   * validateAndMoveFile follows that order and not the JSON order.
   */
  private List<ValidationItem> getValidationItems(ServiceContext sc, Map<Integer, FileUploadMetadata> docIdToMetadata, ContentService cs) {
    List<ValidationItem> allValidations = new ArrayList<>();
    for (Map.Entry<Integer, FileUploadMetadata> metadataEntry : docIdToMetadata.entrySet()) {
      // The Integer key is widened to Long for validate0.
      Long documentId = metadataEntry.getKey().longValue();
      String documentName = metadataEntry.getValue().getDocumentName();
      TypedValue target = metadataEntry.getValue().getTarget();

      List<ValidationItem> singleEntryOfValidations = InlineFileUpload.validate0(sc, target, null, cs, documentId);
      if (!singleEntryOfValidations.isEmpty()) {
        List<String> validationMessages = InlineFileUpload.toMessages(singleEntryOfValidations, sc.getLocale());
        LocaleFormatter formatter = new LocaleFormatter(sc.getLocale());
        String message = formatter.format(ErrorCode.INLINE_FILE_UPLOAD_GENERIC, documentName, Joiner.on(',').join(validationMessages));
        LOG.error(message);
      }

      allValidations.addAll(singleEntryOfValidations);
    }

    return allValidations;
  }

  /**
   * Turns a payload such as {"123": {...}} into a map from 123 to the FileUploadMetadata that
   * FileUploadMetadata.fromValue builds with the given content service.
   */
  private Map<Integer, FileUploadMetadata> parseFileUploadInfo(String metadataJson, ContentService cs) {
    try (CloseableSpan span = TracingHelper.createDebugCloseableSpan("Portals parseFileUploadInfo",
        TracingContext.FILE_UPLOAD.getConfigName())) {
      // A payload that is not a JSON object fails the cast to ImmutableDictionary. A key that is
      // not an integer fails Integer.valueOf below. Both reach the catch in submitUploadsInternal
      // and return 400.
      ImmutableDictionary deserializedDictionary = Type.MAP.fromJson(metadataJson);
      Map<Integer, FileUploadMetadata> deserializedMap = new HashMap<>();
      for (Map.Entry<String, Value> metadataEntry : deserializedDictionary.entrySet()) {
        Integer documentId = Integer.valueOf(metadataEntry.getKey());
        Value<ImmutableDictionary> metadataValue = metadataEntry.getValue();
        FileUploadMetadata metadata = FileUploadMetadata.fromValue(metadataValue, cs);
        deserializedMap.put(documentId, metadata);
      }
      return deserializedMap;
    }
  }

  /**
   * Parses file upload requests and stores the uploaded files as transient documents.
   */
  public interface FileUploadDelegate {
    /**
     * May also throw the unchecked validation exceptions that uploadFileInternal catches by type.
     */
    List<FileItem> parseFileUploadRequest(HttpServletRequest request, ServletContext context) throws FileUploadException;
    /**
     * DefaultFileUploadDelegate reports the total size through productMetricsLogger and signals
     * any failure with TalsatraException, which the caller turns into a 400 JSON error.
     */
    JSONArray uploadTransientFiles(List<FileItem> uploadItems, Consumer<Integer> productMetricsLogger) throws TalsatraException;
  }

  /**
   * Upload delegate bound to one service context. uploadFile builds a new one for each request.
   */
  static class DefaultFileUploadDelegate implements FileUploadDelegate {
    private final ServiceContext sc;
    private final OpaqueUrlBuilder opaqueIdBuilder;
    private final ExtendedContentService ecs;

    public DefaultFileUploadDelegate(ServiceContext sc, OpaqueUrlBuilder opaqueIdBuilder, ExtendedContentService ecs) {
      this.sc = sc;
      this.ecs = ecs;
      this.opaqueIdBuilder = opaqueIdBuilder;
    }

    @Override
    public List<FileItem> parseFileUploadRequest(HttpServletRequest request, ServletContext context) {
      DiskFileItemFactory factory = new DiskFileItemFactory();
      // A size threshold of 0 makes DiskFileItemFactory write each non-empty uploaded item to a
      // temporary file instead of keeping it in memory.
      factory.setSizeThreshold(0);
      SecurityContextProvider securityContextProvider = ApplicationContextHolder.getBean(SecurityContextProvider.class);
      // Parsing runs as the service account, so ValidatingServletFileUpload works under that
      // account's security context.
      return SpringSecurityContextHelper.runAs(sc.getName(),
          () -> new ValidatingServletFileUpload(factory, context, securityContextProvider).parseRequest(request));
    }

    @Override
    public JSONArray uploadTransientFiles(List<FileItem> uploadItems,
        Consumer<Integer> productMetricsLogger) throws TalsatraException {
      // Sums getSize over all items, casting each to int. For example, items of 1000 and 2500
      // bytes give 3500, which is tagged on the span and sent to the metric before storing.
      int size = uploadItems.stream().reduce(0, (total, element) -> total + (int) element.getSize(), Integer::sum);
      TracingHelper.setTag("total bytes", size);
      productMetricsLogger.accept(size);
      // Every failure in the store, listed or not, is logged and then replaced by
      // INLINE_FILE_UPLOAD_FAILED thrown after the catch blocks, so the response does not say
      // which case occurred.
      try {
        return FileServlet.upload(ecs, opaqueIdBuilder, uploadItems);
      } catch (FileServlet.NoKcIdException e) {
        LOG.error("Could not upload Portal file to transient file folder - can't find the temporary documents kc [uuid={}] needed to upload a temporary file.",
            "SYSTEM_KC_TEMPORARY_DOCS_KC");
      } catch (FileServlet.MaxSizeExceededException e) {
        LOG.error("Could not upload Portal file to transient file folder - maximum upload file size exceeded [maxSize={}].", e.getMaxSize());
      } catch (PrivilegeException e) {
        LOG.error("Could not upload Portal file to transient file folder - insufficient privileges to upload a file to the temporary documents kc [uuid={}].",
            "SYSTEM_KC_TEMPORARY_DOCS_KC");
      } catch (Exception e) {
        LOG.error("Could not upload Portal file to transient file folder.", e);
      }
      throw new TalsatraException(ErrorCode.INLINE_FILE_UPLOAD_FAILED);
    }
  }

  /**
   * Returns document properties as JSON for a numeric id or a uuid. Access checks come first, then
   * the info guardrail (503 when rejected). An unknown or unparsable identifier gives 404, a
   * privilege failure gives 401, and anything else gives 400.
   */
  @GET
  @Path("/info/{identifier}")
  public Response getDocumentInfo(@PathParam("identifier") String identifier) {
    final String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();
    Response error = checkMethodAccess(serviceAcctUsername);
    if (error != null) {
      return error;
    }
    // Besides being closed by try-with-resources, the request is removed from the concurrency
    // queue in the finally block below, both on success and on each handled error.
    try (PendingRequest<?> portalRequest = documentInfoGuardrailManager.request(REQUEST_TYPE_NAME_DOCUMENT_INFO)) {
      if (portalRequest.isRejected()) {
        return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
      }
      try (CloseableSpan span = TracingHelper.createCloseableSpan(
          "Portals Get Uuid For Remote Content")
      ) {
        Long documentId = null;
        // "42" or "-7" is parsed directly. Any other string is looked up as a uuid through the
        // service account's content service.
        if (identifier.matches(NUMBER_REGEX)) {
          documentId = Long.parseLong(identifier);
        } else {
          ContentService cs = getContentServiceFromServiceAccount(serviceAcctUsername);
          documentId = cs.getIdByUuid(identifier);
        }
        ContentUrlService contentUrlService = getContentUrlService();
        String documentUrl = contentUrlService.getFullUrl(documentId);

        final DocumentService documentService = getDocumentServiceFromServiceAccount(
            serviceAcctUsername);
        // Loaded with the service account's DocumentService. An unknown id surfaces as
        // InvalidDocumentException and becomes 404.
        Document doc = documentService.getDocument(documentId);

        // The info metric is recorded only after the document was read, so failed lookups are not
        // counted.
        getMetricsByCountRecorder().accept(DOCUMENT_INFO_METRIC);
        return buildDocumentInfoResponse(doc, documentUrl);
      } catch (NumberFormatException | InvalidDocumentException e) {
        LOG.error("Unable to get document for identifier {} - content not found", identifier, e);
        return Response.status(Response.Status.NOT_FOUND).build();
      } catch (PrivilegeException e) {
        LOG.error("Unable to get document for identifier {} -  service account unauthorized to obtain this information", identifier, e);
        return Response.status(Response.Status.UNAUTHORIZED).build();
      } finally {
        portalRequest.removeFromConcurrencyQueue();
      }
    } catch (Exception e) {
      LOG.error("Error when trying to fetch file info", e);
      return Response.status(Response.Status.BAD_REQUEST).build();
    }
  }

  /**
   * Looked up from the application context on each call. getDocumentInfo reaches it only through
   * this method.
   */
  public ContentUrlService getContentUrlService() {
    return ApplicationContextHolder.getBean(ContentUrlService.class);
  }

  /**
   * Returns an error response when the feature is off (404) or no service account is configured
   * (401), and null when the caller may proceed. The toggle is checked first.
   */
  private Response checkMethodAccess(String serviceAcctUsername) {
    if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }
    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }

    return null;
  }

  /**
   * Each call builds a new ServiceContext for the given account and returns its ContentService.
   */
  public ContentService getContentServiceFromServiceAccount(String serviceAccountUsername) {
    final ServiceContext sc = ServiceContextFactory.getServiceContext(serviceAccountUsername);
    return ServiceLocator.getContentService(sc);
  }

  /**
   * Each call builds a new ServiceContext for the given account and returns its DocumentService.
   */
  public DocumentService getDocumentServiceFromServiceAccount(String serviceAccountUsername) {
    final ServiceContext sc = ServiceContextFactory.getServiceContext(serviceAccountUsername);
    return ServiceLocator.getDocumentService(sc);
  }

  /**
   * Builds the info body one field at a time. Long-valued fields that are null are left out
   * through putInteger, while the two booleans are always written as TRUE or FALSE.
   */
  private Response buildDocumentInfoResponse(Document document, String url) {
    FluentImmutableDictionary d = new FluentImmutableDictionary();
    d = putTimestamp(d, "dateCreated", document.getDateCreated());
    d = putString(d, "description", document.getDescription());
    d = putTimestamp(d, "expirationDate", document.getExpirationDate());
    d = putString(d, "extension", document.getExtension());
    d = putString(d, "folderName", document.getFolderName());
    d = putInteger(d, "id", document.getId());
    d = putString(d, "lockedBy", document.getLockedBy());
    d = putString(d, "name", document.getName());
    // Reports the stored version count plus one, e.g. 2 becomes 3.
    d = putInteger(d, "totalNumberOfVersions", document.getNumberOfVersions() + 1);
    d = putInteger(d, "pendingApproval", document.getPendingApproval());
    d = putInteger(d, "size", document.getSize());
    d = d.put("changesRequireApproval", document.isChangesRequireApproval() ? Value.TRUE : Value.FALSE);
    d = putString(d, "uuid", document.getUuid());
    d = putInteger(d, "folderId", document.getFolderId());
    d = putString(d, "lastUserToModify", document.getLastUserToModify());
    d = d.put("approved", document.isApproved() ? Value.TRUE : Value.FALSE);
    d = putString(d, "url", url);
    d = putString(d, "knowledgeCenterName", document.getKnowledgeCenterName());
    d = putInteger(d, "knowledgeCenterId", document.getKnowledgeCenterId());

    // Serialized with the portable Value JSON encoding. No Content-Type header is set here.
    return Response.status(Response.Status.OK).entity(d.toValue().toJson()).build();
  }

  private FluentImmutableDictionary putString(@NotNull FluentImmutableDictionary input, String key, String value) {
    return input.put(key, Type.STRING.valueOf(value));
  }

  /**
   * A null Long leaves the dictionary unchanged. Otherwise the value is narrowed with intValue and
   * passed to the int overload.
   */
  private FluentImmutableDictionary putInteger(@NotNull FluentImmutableDictionary input, String key, Long value) {
    if (value != null) {
      return putInteger(input, key, value.intValue());
    } else {
      return input;
    }
  }

  private FluentImmutableDictionary putInteger(@NotNull FluentImmutableDictionary input, String key, int value) {
    return input.put(key, Type.INTEGER.valueOf(value));
  }

  /**
   * Converts the Date through Cast.toKTimestamp before wrapping it as a TIMESTAMP value.
   */
  private FluentImmutableDictionary putTimestamp(@NotNull FluentImmutableDictionary input, String key, Date value) {
    return input.put(key, Type.TIMESTAMP.valueOf(Cast.toKTimestamp(value)));
  }


  /**
   * Takes a numeric document identifier and returns the uuid of the current version of that content item.
   *
   * @param identifier numeric id of the content item you're looking for
   */
  @GET
  @Path("/get-uuid/{identifier}")
  public Response getUuid(@PathParam("identifier") String identifier) {
    if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }
    LOG.debug("getUuid: identifier = {}", identifier);
    final String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();
    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
    try {
      try (CloseableSpan span = TracingHelper.createCloseableSpan(
          "Portals Get Uuid For Remote Content")
      ) {
        return buildResponseWithUuid(serviceAcctUsername, identifier);
      }
    } catch (InvalidContentException | InvalidVersionException | NumberFormatException e) {
      LOG.error("Unable to fetch uuid for identifier {} - content not found", identifier, e);
      return Response.status(Response.Status.NOT_FOUND).build();
    } catch (PrivilegeException e) {
      LOG.error("Unable to fetch uuid for identifier {} -  service account unauthorized to obtain this information", identifier, e);
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
  }

  /**
   * Reads the current version of the content with the service account's content service and
   * returns its uuid as the response entity.
   */
  private Response buildResponseWithUuid(String serviceAcctUsername, String identifier) throws InvalidContentException, InvalidVersionException,
      PrivilegeException {
    ServiceContext sc = ServiceContextFactory.getServiceContext(serviceAcctUsername);
    ContentService cs = ServiceLocator.getContentService(sc);
    long documentId = Long.parseLong(identifier);
    final Content contentForDocument = cs.getVersion(documentId, ContentConstants.VERSION_CURRENT);
    final String uuid = contentForDocument.getUuid();

    return Response.status(Response.Status.OK).entity(uuid).build();
  }

  /**
   * A download without a version asks for ContentConstants.VERSION_CURRENT through the overload
   * below.
   */
  @Path("/download/{identifier}")
  @GET
  public Response streamContentFile(
      @PathParam("identifier") String identifier,
      @HeaderParam("user-agent") String userAgent,
      @Context Request r,
      @Context HttpServletResponse res) {
    return streamContentFile(identifier, ContentConstants.VERSION_CURRENT, userAgent, r, res);
  }

  /**
   * Streams one version of a document under the service account. The download guardrail request is
   * not closed here: on a 200 it travels inside the PortalDocumentFileInputStream returned to the
   * client, and on any other status it is removed from the concurrency queue before returning.
   */
  @Path("/download/{identifier}/{version}")
  @GET
  public Response streamContentFile(
      @PathParam("identifier") String identifier,
      @PathParam("version") Integer version,
      @HeaderParam("user-agent") String userAgent,
      @Context Request r,
      @Context HttpServletResponse res
  ) {
    if (PortalRestServiceUtils.isFeatureDisabled(featureToggleClient)) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }
    LOG.debug("streamContentFile: identifier = {}, version = {}", identifier, version);
    final String serviceAcctUsername = PortalRestServiceUtils.getServiceAccountUsername();
    if (serviceAcctUsername.isEmpty()) {
      return Response.status(Response.Status.UNAUTHORIZED).build();
    }
    PendingRequest<?> portalRequest = documentDownloadLinkGuardrailManager.request(REQUEST_TYPE_NAME_DOWNLOAD_FILE);
    if (portalRequest.isRejected()) {
      return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
    }

    try (CloseableSpan span = TracingHelper.createCloseableSpan(
        "Portals Download File")
    ) {
      // The file is fetched as the service account. Any failure there yields null and therefore
      // 404.
      DocumentFile documentFile = SpringSecurityContextHelper.runAs(serviceAcctUsername, () -> getDocumentFileCallable(identifier, version));
      final Response response = buildStreamContentFromDocumentFile(documentFile, portalRequest, r);
      if (Response.Status.OK.getStatusCode() != response.getStatus()) {
        portalRequest.removeFromConcurrencyQueue();
      }
      return response;
    }
  }

  /**
   * Turns every exception from getContentFile into null, which buildStreamContentFromDocumentFile
   * answers with 404.
   */
  private DocumentFile getDocumentFileCallable(String identifier, Integer version) {
    try {
      DocumentFile docFile = fileDownloadService.getContentFile(identifier, version);
      if (docFile != null && !version.equals(ContentConstants.VERSION_CURRENT)) {
        // Make the name of the file clear when specific versions are downloaded
        docFile.getDocument().setName(String.format("%s (version %d)", docFile.getDocument().getName(), version + 1));
      }
      return docFile;
    } catch (Exception e) {
      // Do not throw an error if get exception when downloading file, return null so content not found response
      // can be returned.
      return null;
    }
  }

  /**
   * Builds the 200 streaming response with the content type taken from the display name, an
   * attachment disposition and Content-Length from getBytes. A null file gives 404, and a storage
   * failure while opening the stream gives 400.
   */
  public Response buildStreamContentFromDocumentFile(DocumentFile documentFile, PendingRequest pendingPortalRequest, Request request){
    if (documentFile == null) {
      return Response.status(Response.Status.NOT_FOUND).build();
    }

    com.torneno.suiteapi.knowledge.Document document = documentFile.getDocument();

    MediaType mediaType = getMediaType(document);

    String filename = CRLF_PATTERN.matcher(document.getDisplayName()).replaceAll("");
    String contentHeader = String.format("attachment; filename=\"%s\"", filename);

    try {
      // Wraps the document stream together with the pending guardrail request, which
      // streamContentFile leaves open on success.
      InputStream fileInputStream = new PortalDocumentFileInputStream(documentFile.getDocument().getInputStream(), pendingPortalRequest);
      String component = getComponentHeaderValue(request);
      // The viewer metric is chosen only when the component header is exactly DocumentViewerField.
      // A missing header or a non-Jersey request counts as a download.
      String metricsKey = "DocumentViewerField".equals(component) ? VIEWER_FILE_SIZE_METRIC : DOWNLOAD_FILE_SIZE_METRIC;
      getMetricsWithDataRecorder().accept(metricsKey, document.getSize().intValue());
      return Response.ok(fileInputStream)
          .header(HttpHeaders.CONTENT_TYPE, mediaType.toString())
          .header(CONTENT_DISPOSITION, contentHeader)
          .header(HttpHeaders.CONTENT_LENGTH, documentFile.getDocument().getBytes()).build();
    } catch (TalsatraStorageException e) {
      LOG.error("Cannot convert file into InputStream", e);
      return Response.status(Response.Status.BAD_REQUEST).build();
    }
  }

  /**
   * Returns the first value of the component header, or null when the request is not a Jersey
   * ContainerRequest or the header is absent.
   */
  private String getComponentHeaderValue(Request request) {
    if (!(request instanceof ContainerRequest)) {
      return null;
    }
    ContainerRequest containerRequest = (ContainerRequest) request;
    List<String> component = containerRequest.getRequestHeader("component");
    return CollectionUtils.isEmpty(component) ? null : component.get(0);
  }

  /**
   * The fallback is application/octet-stream.
   */
  private MediaType getMediaType(com.torneno.suiteapi.knowledge.Document d) {
    String filename = d.getDisplayName();
    return filenameToMediaType(filename, MediaType.APPLICATION_OCTET_STREAM_TYPE);
  }

  /**
   * Looks up the lowercased filename, e.g. "Report.PDF" as "report.pdf". A returned type such as
   * "application/pdf" is split at its first slash into type and subtype. An unknown type, the JSON
   * type, or a value without a slash returns the default.
   */
  private MediaType filenameToMediaType(String filename, MediaType defaultMediaType) {
    final String mimeType = mimeTypeMap.getMimeType(filename.toLowerCase());
    if (mimeType != null && !JSON_MIME_TYPE.equals(mimeType)) {
      // Split the mime type into type and subtype.
      final String[] parts = mimeType.split("/", 2);
      if (parts.length > 1) {
        return new MediaType(parts[0], parts[1]);
      }
    }

    // If we don't know what the type is or if it's JSON, return the fallback.
    return defaultMediaType;
  }

  // Falls back to US when the service context has no locale.
  private Locale currentLocale(ServiceContext sc) {
    return sc.getLocale() == null ? Locale.US : sc.getLocale();
  }

  /**
   * Method reference to the one-argument recordData overload. getDocumentInfo feeds it
   * DOCUMENT_INFO_METRIC.
   */
  public Consumer<String> getMetricsByCountRecorder() {
    return ProductMetricsAggregatedDataCollector::recordData;
  }

  /**
   * Method reference to the recordData overload that takes a key and a long.
   * buildStreamContentFromDocumentFile feeds it the chosen size metric key and the document size.
   */
  public ObjLongConsumer<String> getMetricsWithDataRecorder() {
    return ProductMetricsAggregatedDataCollector::recordData;
  }
}
