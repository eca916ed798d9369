/*
 * Exposes four GET endpoints that supply metadata for offline use: system datatypes newer than the
 * client's last known type id together with the types they reference, a set of resource bundles
 * for a locale as one JSON dictionary, working calendars as JSON, and a zip of system rules. For
 * system rules, a client whose version header matches the server version gets a 304 response.
 * Otherwise an administrator content service finds or creates a bundle folder and looks up a
 * document for the version, first in an in-memory cache and then by content query. If none exists,
 * the zip is built by DynamicOfflineSystemRuleBundler, uploaded, and looked up again before being
 * streamed. The cached folder id, the version-to-document map and the content service override all
 * persist across calls on one instance.
 */
package com.torneno.rest.sailenvironment;

import com.torneno.core.Localization;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.fn.convert.UiTransformRequiredTalsatraInternal;
import com.torneno.core.expr.portable.CdtSerializer;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.CoreTypeLong;
import com.torneno.core.type.PortableDatatype;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.expr.server.environment.ServerDatatypeWrapper;
import com.torneno.services.ServiceContext;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentFilter;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.Folder;
import com.torneno.suiteapi.content.exceptions.DuplicateUuidException;
import com.torneno.suiteapi.content.exceptions.InsufficientNameUniquenessException;
import com.torneno.suiteapi.knowledge.Document;
import com.torneno.suiteapi.knowledge.KnowledgeFolder;
import com.torneno.suiteapi.process.CalendarService;
import com.torneno.suiteapi.process.calendar.WorkingCalendarSerializationUtils;
import com.torneno.suiteapi.type.Datatype;
import com.torneno.suiteapi.type.DatatypeProperties;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.json.DatatypeReferences;
import com.torneno.util.BundleUtils;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  This REST API provides a way for Talsatra offline to gather system metadata it needs to generate code and
 *  run locally. Data included in this API are:
 *  1) System Datatypes and the types they reference
 *  2) Internationalization bundles
 *  3) Working Calendars
 *  4) System Rules required for specific offline functionality
 *
 */
@Path("/")
public class SailEnvironmentRestService {
  private static final Logger LOG = LoggerFactory.getLogger(SailEnvironmentRestService.class);

  private static final String TYPES_MEDIA_TYPE = "application/vnd.talsatra.tv+json";
  private static final String I18N_MEDIA_TYPE = "application/vnd.talsatra.tv+json";
  private static final String CALENDAR_MEDIA_TYPE = "application/vnd.talsatra.tv+json";
  private static final String SYS_RULES_MEDIA_TYPE = "application/zip";

  private static final String VALIDATION_ERROR_MESSAGES_BUNDLE_NAME = "text.java.com.torneno.core.validation.ValidationErrorMessages";
  private static final String MILESTONE_WIDGET_BUNDLE_NAME = "text.java.com.torneno.core.cdt.MilestoneWidget";
  private static final String ZIP_EXTENSION = "zip";
  /**
   * Filled with the server version to query the bundle folder; for example, version "x" gives
   * "ends:x".
   */
  private static final String CONTENT_QUERY_FORMAT = "ends:%s";

  /**
   * Each name is loaded for the requested locale on every call to getI18nBundles.
   */
  static final List<String> RESOURCE_BUNDLE_NAMES = Arrays.asList(
      "talsatra.system.scripting-functions.resource_talsatra_internal",
      "talsatra.system.scripting-functions.validate_float_talsatra_internal", // Validate float translations
      "talsatra.system.scripting-functions.validate_integer_talsatra_internal", // Validate integer translations
      VALIDATION_ERROR_MESSAGES_BUNDLE_NAME,
      BundleUtils.getBundleName(ErrorCode.class), // Error codes
      "talsatra.system.scripting-functions.portablefunctions_talsatra_internal",
      BundleUtils.getBundleName(Localization.class),
      BundleUtils.getBundleName(UiTransformRequiredTalsatraInternal.class),
      "com.torneno.content.util.ContentUtils",
      MILESTONE_WIDGET_BUNDLE_NAME);

  /**
   * Maps a version to its bundle document id. Entries are added on upload, on a content query hit,
   * and through updateVersionToBundleContentId, and removed when storing a bundle fails.
   */
  private final Map<String, Long> versionToBundleContentId = new ConcurrentHashMap<>();
  /**
   * Resolved lazily on the first sysrules request that gets past the version check, then reused.
   */
  private Long offlineBundleFolderId;

  /**
   * When set, it takes the place of the administrator content service.
   */
  private ContentService contentServiceOverride;

  @Path("types")
  @Produces({ TYPES_MEDIA_TYPE })
  @GET
  public String getSystemTypes(@Context TypeService typeService, @DefaultValue("0") @QueryParam("lastTypeId") int clientLastKnownTypeId) {
    // With the default lastTypeId of 0, the minimum is max(1, RESERVED); a client that knows up to
    // id 500 gets ids from 501, provided that is above RESERVED.
    long minimumTypeId = Math.max(clientLastKnownTypeId + 1, CoreTypeLong.RESERVED.longValue());

    Datatype[] allSystemTypes = typeService.getSystemTypes();
    List<Long> requestedSystemTypeIds = Arrays.stream(allSystemTypes)
        .filter(type -> type.getId() != null && type.getId() >= minimumTypeId)
        .map(DatatypeProperties::getId)
        .collect(Collectors.toList());

    // Resolving references can bring in types below the threshold, so the same filter runs again
    // below to drop types the client already has.
    List<Datatype> typesAndReferences = new DatatypeReferences(typeService).getReferencedTypes(requestedSystemTypeIds);

    List<PortableDatatype> dataTypes = typesAndReferences.stream()
        .filter(type -> type.getId() != null && type.getId() >= minimumTypeId)
        .map(ServerDatatypeWrapper::new)
        .collect(Collectors.toList());

    return CdtSerializer.serializeDatatypes(dataTypes);
  }

  @Path("i18nbundles")
  @Produces({ I18N_MEDIA_TYPE })
  @GET
  public String getI18nBundles(@DefaultValue("en") @QueryParam("language") String language, @DefaultValue("US") @QueryParam("country") String country) {
    // With no query parameters, this is the en/US locale.
    Locale bundleLocale = new Locale(language, country);

    FluentImmutableDictionary bundlesBuilder = new FluentImmutableDictionary();
    for (String bundleName : RESOURCE_BUNDLE_NAMES) {
      ResourceBundle bundle = BundleUtils.getBundle(bundleName, bundleLocale);

      FluentImmutableDictionary fluentImmutableDictionary = new FluentImmutableDictionary();
      Set<String> keys = bundle.keySet();
      for (String key : keys) {
        fluentImmutableDictionary.put(key, Type.STRING.valueOf(bundle.getString(key)));
      }

      Value<ImmutableDictionary> resourceMap = fluentImmutableDictionary.toValue();

      // Each entry is keyed by the loaded bundle's base name and holds a dictionary of its keys
      // mapped to string values.
      bundlesBuilder.put(bundle.getBaseBundleName(), resourceMap);
    }

    return bundlesBuilder.toValue().toJson();
  }

  @Path("calendars")
  @Produces({ CALENDAR_MEDIA_TYPE })
  @GET
  public String getWorkingCalendars(@Context CalendarService calendarService) {
    return WorkingCalendarSerializationUtils.getWorkingCalendarsJson(calendarService);
  }

  @Path("sysrules")
  @Produces({ SYS_RULES_MEDIA_TYPE })
  @GET
  public Response getSystemRules(@HeaderParam("X-Talsatra-Offline-Bundle-Version") String clientVersion) {
    // A missing header is null, which never equals the server version, so the request goes on to
    // serve a bundle.
    SuiteConfiguration suiteConfig = ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
    String talsatraVersion = suiteConfig.getTalsatraVersion();
    // If the client already has the bundle skip building it and return a 304 Not Modified response
    if (talsatraVersion.equals(clientVersion)) {
      return Response.notModified()
          .header("X-Talsatra-Offline-Bundle-Version", talsatraVersion)
          .build();
    }
    // Either the override or a content service built from the administrator service context.
    ContentService adminContentService = getAdminContentService();
    Long offlineRuleBundleFolderId;
    try {
      // Any failure here becomes a 500 response carrying the folder error code.
      offlineRuleBundleFolderId = getOrCreateOfflineBundlesFolderId(adminContentService);
    } catch (Exception e) {
      LOG.error("Could not get the System Rule bundles folder.", e);
      return Response.serverError().entity(ErrorCode.DYNAMIC_OFFLINE_RULE_BUNDLE_FOLDER_ERROR.toString()).build();
    }

    try {
      // A cache hit or a stored document is streamed right away; null falls through to building a
      // new bundle below.
      Long currentBundleContentId = getCurrentVersionBundleContentId(offlineRuleBundleFolderId, talsatraVersion, adminContentService);
      if (currentBundleContentId != null) {
        return buildBundleZipResponse(currentBundleContentId, adminContentService, talsatraVersion);
      }
    } catch (Exception e) {
      LOG.error("Could not retrieve the System Rule bundle from content. Version: {}", talsatraVersion, e);
      return Response.serverError().entity(ErrorCode.DYNAMIC_OFFLINE_RULE_BUNDLE_NOT_FOUND.toString()).build();
    }
    return createVersionBundle(offlineRuleBundleFolderId, talsatraVersion, adminContentService, suiteConfig);
  }

  private Response createVersionBundle(Long offlineRuleBundleFolderId, String talsatraVersion, ContentService adminContentService,
      SuiteConfiguration suiteConfig) {
    // Returns null when the rules directory cannot be listed or writing the zip fails.
    ByteArrayOutputStream bundleOutputStream = DynamicOfflineSystemRuleBundler.getRuleBundleAsStream(suiteConfig);
    if (bundleOutputStream == null) {
      LOG.error("Could not build rule bundle. Version: {}", talsatraVersion);
      return Response.serverError().entity(ErrorCode.DYNAMIC_OFFLINE_RULE_BUNDLE_NOT_BUILT.toString()).build();
    }
    InputStream bundleContentStream = new ByteArrayInputStream(bundleOutputStream.toByteArray());

    // Named after the version with the zip extension, so the "ends:" query on the version finds
    // this document later.
    Document document = new Document(offlineRuleBundleFolderId, talsatraVersion, ZIP_EXTENSION);
    // Under UNIQUE_FOR_PARENT, a name clash raises InsufficientNameUniquenessException, which is
    // only logged at info level; the lookup below then returns the existing document.
    try (ContentUploadOutputStream contentUploadOutputStream = adminContentService.uploadDocument(document, ContentConstants.UNIQUE_FOR_PARENT)) {
      // Takes the first id from the upload approval before any bytes are copied.
      Long docId = contentUploadOutputStream.getApproval().getId()[0];
      ByteStreams.copy(bundleContentStream, contentUploadOutputStream);
      // Added before the upload stream is closed; if closing fails, the general catch below
      // removes this entry again.
      versionToBundleContentId.put(talsatraVersion, docId);
    } catch (InsufficientNameUniquenessException e) {
      LOG.info("Detected a duplicate rule bundle. Version: {}.", talsatraVersion);
    } catch (Exception e) {
      LOG.error("Could not store rule bundle. Version: {}.", talsatraVersion, e);
      versionToBundleContentId.remove(talsatraVersion);
      return Response.serverError().entity(ErrorCode.DYNAMIC_OFFLINE_RULE_BUNDLE_NOT_STORED.toString()).build();
    }

    try {
      // After a successful upload, this is normally a cache hit on the id stored above.
      Long currentBundleContentId = getCurrentVersionBundleContentId(offlineRuleBundleFolderId, talsatraVersion, adminContentService);
      return buildBundleZipResponse(currentBundleContentId, adminContentService, talsatraVersion);
    } catch (Exception e) {
      LOG.error("Could not retrieve the System Rule bundle from content. Version: {}", talsatraVersion, e);
      return Response.serverError().entity(ErrorCode.DYNAMIC_OFFLINE_RULE_BUNDLE_NOT_FOUND.toString()).build();
    }
  }

  private static Response buildBundleZipResponse(Long currentBundleContentId, ContentService adminContentService, String talsatraVersion)
      throws Exception {
    // Streams the stored document as the attachment sysrules.zip and echoes the version header, so
    // the client can send it back next time and get a 304.
    return Response
        .ok(adminContentService.getDocumentInputStream(currentBundleContentId))
        .type(SYS_RULES_MEDIA_TYPE)
        .header("Content-Disposition", "attachment; filename=\"sysrules.zip\"")
        .header("X-Talsatra-Offline-Bundle-Version", talsatraVersion)
        .build();
  }

  private Long getCurrentVersionBundleContentId(Long offlineRuleBundleFolderId, String talsatraVersion, ContentService adminContentService)
      throws Exception {
    // A cache hit skips the content query entirely.
    Long cachedBundleContentId = versionToBundleContentId.get(talsatraVersion);
    if (cachedBundleContentId != null) {
      return cachedBundleContentId;
    }

    // Searches only documents under the bundle folder; the first match is used and cached.
    Long[] contentIds = adminContentService
        .queryIdsByRoot(offlineRuleBundleFolderId, String.format(CONTENT_QUERY_FORMAT, talsatraVersion), ContentFilter.DOCUMENTS);
    if (contentIds != null && contentIds.length > 0) {
      versionToBundleContentId.put(talsatraVersion, contentIds[0]);
      return contentIds[0];
    }
    return null;
  }

  private Long getOrCreateOfflineBundlesFolderId(ContentService adminContentService) throws Exception {
    if (offlineBundleFolderId == null) {
      // Looks up the folder by its fixed UUID, which is also the UUID given to a newly created
      // folder below.
      offlineBundleFolderId = adminContentService.getIdByUuid("SYSTEM_FOLDER_OFFLINE_RULE_BUNDLES");
      if (offlineBundleFolderId == null) {
        Folder ruleBundlesFolder = new KnowledgeFolder();
        ruleBundlesFolder.addSecurity(128);
        ruleBundlesFolder.addVisibility(3);
        ruleBundlesFolder.setUuid("SYSTEM_FOLDER_OFFLINE_RULE_BUNDLES");
        ruleBundlesFolder.setName("###SYSTEM_RULE_BUNDLES_FOLDER");
        ruleBundlesFolder.setParent(ContentConstants.KNOWLEDGE_ROOT);
        ruleBundlesFolder.removeVisibility(32);
        try {
          // If creation fails on a duplicate UUID or name, for example when another request
          // created the folder in between, the id is looked up by UUID again.
          offlineBundleFolderId = adminContentService.create(ruleBundlesFolder, ContentConstants.UNIQUE_FOR_PARENT);
        } catch (DuplicateUuidException | InsufficientNameUniquenessException e) {
          offlineBundleFolderId = adminContentService.getIdByUuid("SYSTEM_FOLDER_OFFLINE_RULE_BUNDLES");
        }
      }
    }
    return offlineBundleFolderId;
  }

  private ContentService getAdminContentService() {
    if (contentServiceOverride != null) {
      return contentServiceOverride;
    }

    ServiceContext adminSc = ServiceContextFactory.getAdministratorServiceContext();
    return ServiceLocator.getContentService(adminSc);
  }

  /**
   * The service set here is used by every later sysrules call on this instance.
   */
  public void setContentServiceOverride(ContentService contentService) {
    this.contentServiceOverride = contentService;
  }

  /**
   * Seeds the cache so getCurrentVersionBundleContentId returns this id without querying content.
   */
  public void updateVersionToBundleContentId(String talsatraVersion, Long contentID) {
    this.versionToBundleContentId.put(talsatraVersion, contentID);
  }
}
