/*
 * Serves two GET endpoints keyed by a deployment UUID: one streams the deployment's decrypted ICF
 * after sensitive values are removed, the other streams the deployment's plug-in zip behind a
 * feature toggle. Both build their responses through a ResponseFactory created per call from the
 * injected servlet context and the two download helpers. The context must therefore be set, by
 * JAX-RS injection or by setServletContext, before either endpoint runs. The plug-in endpoint
 * reads the document as admin, then streams it one of two ways depending on whether the deployment
 * is external. A null ICF, a null deployment or a null plug-in document id each produce an empty
 * 403 response.
 */
package com.torneno.rest.deployment;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.content.DocumentFile;
import com.torneno.content.FileDownloadService;
import com.torneno.designdeployments.icf.RemoveSensitiveValuesFromIcf;
import com.torneno.designdeployments.persistence.Deployment;
import com.torneno.designdeployments.plugins.DeploymentPluginZipFileAccessor;
import com.torneno.designdeployments.service.DeploymentService;
import com.torneno.designdeployments.service.IcfDocumentAndData;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.km.servlet.Download;
import com.torneno.rest.shared.ContentStreamHelper;
import com.torneno.rest.shared.ResponseFactory;
import com.torneno.services.ServiceContext;
import com.torneno.suiteapi.common.exceptions.TalsatraRuntimeException;
import com.torneno.suiteapi.common.exceptions.TalsatraStorageException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidStateException;
import com.torneno.suiteapi.content.ContentConstants;
import com.google.common.annotations.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/")
public class DeploymentRestService {

  private static final org.apache.log4j.Logger LOG =
      org.apache.log4j.Logger.getLogger(DeploymentRestService.class);

  /**
   * Counted once per ICF download request, by name, through the aggregated metrics collector.
   */
  private static final String downloadICFMetricKey = "appdesigner.deploymentsView.detailsPage.downloadICF";
  private final FileDownloadService fileDownloadService;
  private final ContentStreamHelper contentStreamHelper;
  private final DeploymentService deploymentService;
  private final FeatureToggleClient featureToggleClient;
  private final DeploymentPluginZipFileAccessor deploymentPluginZipFileAccessor;
  private final RemoveSensitiveValuesFromIcf removeSensitiveValuesFromIcf;

  /**
   * getResponseFactory reads this on every call; tests assign it through setServletContext.
   */
  @Context ServletContext context;

  /**
   * Dependencies are stored without null checks, so a null one only fails when an endpoint first
   * uses it.
   */
  @VisibleForTesting
  DeploymentRestService(
      FileDownloadService fileDownloadService,
      ContentStreamHelper contentStreamHelper,
      DeploymentService deploymentService,
      FeatureToggleClient featureToggleClient,
      DeploymentPluginZipFileAccessor deploymentPluginZipFileAccessor,
      RemoveSensitiveValuesFromIcf removeSensitiveValuesFromIcf) {
    this.fileDownloadService = fileDownloadService;
    this.contentStreamHelper = contentStreamHelper;
    this.deploymentService = deploymentService;
    this.featureToggleClient = featureToggleClient;
    this.deploymentPluginZipFileAccessor = deploymentPluginZipFileAccessor;
    this.removeSensitiveValuesFromIcf = removeSensitiveValuesFromIcf;
  }

  /**
   * Generates response with deployment's ICF for given deployment UUID
   * @param deploymentUuid Deployment UUID
   * @param userAgent The user agent
   * @return A REST response containing a stream of the ICF with sensitive values removed
   */
  @Path("{deploymentUuid}/icf")
  @GET
  public Response streamDeploymentIcf(
      @PathParam("deploymentUuid") String deploymentUuid,
      @HeaderParam("user-agent") String userAgent,
      @Context ServiceContext sc,
      @Context Request r,
      @Context HttpServletResponse res)
      throws Exception {
    // Recorded before the lookup, so requests that end in a 403 are counted as well.
    ProductMetricsAggregatedDataCollector.recordData(downloadICFMetricKey);
    IcfDocumentAndData icfDocumentAndData = deploymentService.getDecryptedIcf(deploymentUuid);
    if (icfDocumentAndData == null) {
      return Response.status(Response.Status.FORBIDDEN).build();
    }

    // Only this sanitized copy is written to the response; it is streamed from memory, and the
    // decrypted data is not sent.
    byte[] sanitizedIcfDocAsBytes =
        removeSensitiveValuesFromIcf.execute(icfDocumentAndData.getData());
    ResponseFactory responseFactory = getResponseFactory();
    // The attachment name uses the document's external filename, encoded for the caller's user
    // agent, while the media type below is guessed from the display name and falls back to
    // application/octet-stream.
    res.setHeader(
        "Content-Disposition",
        "attachment; filename="
            + Download.encode(userAgent, icfDocumentAndData.getIcfDoc().getExternalFilename()));
    // The document's updated timestamp is handed to the factory along with the byte stream and the
    // servlet response.
    return responseFactory.createStreamResponse(
        new ByteArrayInputStream(sanitizedIcfDocAsBytes),
        responseFactory.filenameToMediaType(
            icfDocumentAndData.getIcfDoc().getDisplayName(),
            MediaType.APPLICATION_OCTET_STREAM_TYPE),
        res,
        icfDocumentAndData.getIcfDoc().getUpdatedTimestamp());
  }

  /**
   * Generates response with the plug-ins zip of the deployment with given UUID
   * @param deploymentUuid Deployment UUID
   * @param userAgent The user agent
   * @param sc ServiceContext
   * @param r Request
   * @param res HttpServletResponse
   * @return A REST response containing a stream of the plugin zip file
   */
  @Path("{deploymentUuid}/pluginsZip")
  @GET
  public Response streamPluginsZip(
      @PathParam("deploymentUuid") String deploymentUuid,
      @HeaderParam("user-agent") String userAgent,
      @Context ServiceContext sc,
      @Context Request r,
      @Context HttpServletResponse res)
      throws Exception {
    // The toggle is checked first, so when it is off the caller gets InvalidStateException even
    // for an unknown UUID.
    throwIfPluginsFtNotEnabled();
    Deployment deployment = deploymentService.get(deploymentUuid);
    if (deployment == null) {
      return Response.status(Response.Status.FORBIDDEN).build();
    }

    // A deployment that exists but has no plug-in document id also gets a 403, not an error.
    if (deployment.getPluginJarsDocId() == null) {
      return Response.status(Response.Status.FORBIDDEN).build();
    }

    // The document is read as admin. If it is absent, an TalsatraRuntimeException naming the
    // deployment UUID is thrown instead of a 403.
    DocumentFile pluginJarsDocumentFile = getPluginsZipDocumentFileAsAdmin(deployment);

    // External deployments go through the factory's document-file streaming, at the current
    // version and with the request and user agent; all other types get a raw zip copy.
    if (deployment.getType().isExternal()) {
      return createPluginsZipResponseForExternalDeployment(
          pluginJarsDocumentFile, userAgent, r, res);
    }

    return createPluginsZipResponseForDirectDeployment(pluginJarsDocumentFile, deployment);
  }

  private DocumentFile getPluginsZipDocumentFileAsAdmin(Deployment deployment)
      throws InsufficientPrivilegesException {
    return deploymentPluginZipFileAccessor
        .getPluginsZipDocumentFileAsAdmin(deployment)
        .orElseThrow(
            () ->
                new TalsatraRuntimeException(
                    ErrorCode.DESIGN_DEPLOYMENT_NON_EXISTENT_PLUGIN_ZIP_DOC, deployment.getUuid()));
  }

  @VisibleForTesting
  Response createPluginsZipResponseForExternalDeployment(
      DocumentFile pluginJarsDocumentFile, String userAgent, Request r, HttpServletResponse res) {
    return getResponseFactory()
        .streamContentFromDocumentFile(
            pluginJarsDocumentFile,
            ContentConstants.VERSION_CURRENT,
            userAgent,
            r,
            res);
  }

  @VisibleForTesting
  Response createPluginsZipResponseForDirectDeployment(
      DocumentFile pluginJarsDocumentFile, Deployment deployment) {
    // The lambda runs only when the container writes the response body, so the document stream is
    // opened and closed then, not when this method returns.
    StreamingOutput streamingOutputFromFile =
        outputStreamToBrowser -> {
          try (InputStream pluginZipStream =
              pluginJarsDocumentFile.getDocument().getInputStream()) {
            org.apache.commons.io.IOUtils.copy(pluginZipStream, outputStreamToBrowser);
          } catch (TalsatraStorageException e) {
            LOG.debug(e);
            throw new IOException(e);
          }
        };

    // The download name is the deployment name plus " Plug-ins"; for a deployment named "Sales"
    // that gives "Sales Plug-ins".
    return getResponseFactory()
        .createZipStream(streamingOutputFromFile, deployment.getName() + " Plug-ins");
  }

  private void throwIfPluginsFtNotEnabled() throws InvalidStateException {
    // The toggle is read on every request, so enabling or disabling it takes effect without
    // rebuilding this resource.
    if (!featureToggleClient.isFeatureEnabled("ae.streamlined-devops.api-plugins")) {
      throw new InvalidStateException(
          "Unable to download plugin zip as this feature is not supported on this environment.");
    }
  }

  @VisibleForTesting
  public void setServletContext(ServletContext servletContext) {
    this.context = servletContext;
  }

  /**
   * A new factory is built on each call, so it always sees the current context field, including a
   * null one if nothing set it.
   */
  ResponseFactory getResponseFactory() {
    return new ResponseFactory(context, fileDownloadService, contentStreamHelper);
  }
}
