/*
 * Serves a plug-in download for system administrators. streamPluginsZip gates the request on a
 * feature toggle and on the caller's sysadmin flag, then splits the comma-separated keys. It hands
 * the response factory a writer that packs one file per key into a zip, named from the site name
 * and a local timestamp. constructOutputStreamWithPluginFiles resolves each key in the order given
 * and copyPluginFilesToZipOut copies that file's bytes into the current entry.
 */
package com.torneno.rest.administrationconsole;

import com.torneno.content.FileDownloadService;
import com.torneno.features.FeatureToggleClient;
import com.torneno.plugins.cfg.PluginConfigurationService;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.rest.shared.ResponseFactory;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletContext;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

@Path("/")
public class AdministrationConsoleRestService {

  private static final Logger LOG = Logger.getLogger(AdministrationConsoleRestService.class);

  private final FileDownloadService fileDownloadService;
  private final ContentStreamHelper contentStreamHelper;
  private final CustomBrandingService customBrandingService;
  private final SecurityContextProvider securityContextProvider;
  private final FeatureToggleClient featureToggleClient;
  private final PluginConfigurationService pluginConfigService;

  /**
   * Filled by the JAX-RS runtime rather than the constructor, so it stays null in an instance
   * built directly unless a test sets it.
   */
  @Context
  ServletContext context;

  @VisibleForTesting
  AdministrationConsoleRestService(
      FileDownloadService fileDownloadService,
      ContentStreamHelper contentStreamHelper,
      CustomBrandingService customBrandingService,
      SecurityContextProvider securityContextProvider,
      FeatureToggleClient featureToggleClient,
      PluginConfigurationService pluginConfigurationService) {
    this.fileDownloadService = fileDownloadService;
    this.contentStreamHelper = contentStreamHelper;
    this.customBrandingService = customBrandingService;
    this.securityContextProvider = securityContextProvider;
    this.featureToggleClient = featureToggleClient;
    this.pluginConfigService = pluginConfigurationService;
  }

  @Path("pluginsZip")
  @GET
  public Response streamPluginsZip(@QueryParam("pluginKeys") String pluginKeys, @Context Locale locale)
      throws InvalidStateException {
    // The toggle check runs before the admin check, and a missing pluginKeys parameter is only
    // answered with 400 after both gates pass.
    throwIfPluginApiFtNotEnabled();
    throwIfNotAdminLevel();
    if (pluginKeys == null) {
      return Response.status(Response.Status.BAD_REQUEST).build();
    }
    // No trimming is done, so "a, b" looks up "a" and " b"; String.split drops trailing empty
    // pieces, but a middle one, as in "a,,b", is looked up as an empty key.
    String[] pluginKeysArr = pluginKeys.split(",");
    String timeStamp = getTimeStamp(locale);
    String siteName = customBrandingService.getCustomBranding().getSitename();
    String pluginsZipFileName = siteName + " Plug-ins - " + timeStamp;
    return getResponseFactory().createZipStream(outputStream -> {
      ZipOutputStream zipOut = new ZipOutputStream(outputStream);
      try {
        constructOutputStreamWithPluginFiles(pluginKeysArr, zipOut);
        // Closed only when every plugin is in: closing ends the response, which then passes for a
        // whole archive.
        zipOut.close();
      } catch (Exception e) {
        // Any failure, including a key with no plug-in file or a duplicate entry name, is logged
        // and wrapped in an IOException, leaving the archive unfinished.
        LOG.error("Unexpected problem writing plugins to a zip file", e);
        throw new IOException(e);
      }
    }, pluginsZipFileName);
  }

  private void throwIfPluginApiFtNotEnabled() throws InvalidStateException {
    if (!featureToggleClient.isFeatureEnabled("ae.streamlined-devops.api-plugins")) {
      throw new InvalidStateException("Unable to download plugin zip as this feature is not supported on this environment.");
    }
  }

  private void throwIfNotAdminLevel() throws InvalidStateException {
    SecurityContext secCtx = securityContextProvider.get();
    if (!secCtx.isSysAdmin()) {
      throw new InvalidStateException("Unable to download plugin zip as logged-in user is not an administrator.");
    }
  }

  @VisibleForTesting
  public String getTimeStamp(Locale locale) {
    // HH is the 24-hour field, so 9:05 in the evening renders as 2105 after the underscore.
    return DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmm", locale).format(getLocalDateTime());
  }

  @VisibleForTesting
  public LocalDateTime getLocalDateTime() {
    return LocalDateTime.now();
  }

  @VisibleForTesting
  void constructOutputStreamWithPluginFiles(String[] pluginKeys, ZipOutputStream zipOut) throws IOException, InvalidStateException {
    for(String pluginKey : pluginKeys) {
      // Each key is resolved on its own so an unknown key can be named in the error, and only the
      // first returned file is zipped.
      List<File> pluginFilesForKeys = pluginConfigService.getPluginFilesForKeys(Collections.singletonList(pluginKey));
      if (pluginFilesForKeys.isEmpty()) {
        throw new InvalidStateException("Failed to access the plugin implementation for: " + pluginKey );
      }
      File pluginZipOrJarFile = pluginFilesForKeys.get(0);
      // Entries take the file's own name, so two keys resolving to files with the same name make
      // putNextEntry fail with a duplicate-entry ZipException.
      ZipEntry zipEntry = new ZipEntry(pluginZipOrJarFile.getName());
      zipOut.putNextEntry(zipEntry);
      copyPluginFilesToZipOut(zipOut, pluginZipOrJarFile);
    }
  }

  @VisibleForTesting
  void copyPluginFilesToZipOut(ZipOutputStream zipOut, File pluginZipOrJarFile) throws IOException {
    // Only the plug-in input stream is closed here; the zip stream stays open so the next
    // putNextEntry can close this entry and start another.
    try(InputStream pluginZipOrJarStream = Files.newInputStream(pluginZipOrJarFile.toPath())) {
      IOUtils.copy(pluginZipOrJarStream, zipOut);
    }
  }

  ResponseFactory getResponseFactory() {
    // Built per call because it needs the injected ServletContext.
    return new ResponseFactory(context, fileDownloadService, contentStreamHelper);
  }
}
