/*
 * Builds the JSON body of a session bootstrap reply. Callers create the builder, chain add methods
 * that each fill fields of one SessionBootstrapResponse, and then call build, which serializes it
 * with Jackson into a 200 OK Response. Fields that no add call sets stay null and are left out of
 * the JSON. The role check behind isTempoUser runs once and is cached in the builder.
 * getAvailableSites makes two passes over the sites: it first gathers one offline flag per site
 * page, then hands those flags out by position while converting each site.
 */
package com.torneno.rest.bootstrap;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.core.expr.TalsatraScriptContextBuilder;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.process.ProcessUtils;
import com.torneno.process.design.ExtendedProcessDesignService;
import com.torneno.rest.task.TaskRestService;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.auth.UserAgent;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.sites.SitePage;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.suite.cfg.CustomBrandingService;
import com.torneno.suite.cfg.Features;
import com.torneno.suiteapi.cfg.Configuration;
import com.torneno.suiteapi.common.ServiceLocator;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.UriTemplateUtils;
import com.torneno.tempo.urlrewrite.CustomLandingPagesFacade;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.cdt.NavigationNode;
import com.torneno.type.cdt.Site;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;
import com.torneno.type.json.JsonObject;
import com.torneno.uritemplates.UriTemplateScanner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.core.Response;
import javax.xml.namespace.QName;

import org.apache.abdera.model.Link;
import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class SessionBootstrapResponseBuilder {
  /**
   * The one object that every add method mutates and that build serializes.
   */
  private SessionBootstrapResponse response;
  /**
   * Null means the role check has not run yet; isTempoUser fills it on its first call and reuses
   * it afterwards.
   */
  private Boolean isTempoUser = null;

  private static final Logger LOG = Logger.getLogger(SessionBootstrapResponseBuilder.class);

  SessionBootstrapResponseBuilder() {
    response = new SessionBootstrapResponse();
  }

  /**
   * Stores the string keys of the ALL_TASKS and OFFLINE task views, not the enum values.
   */
  SessionBootstrapResponseBuilder addSiteTaskViews() {
    response.setSitesTaskView(TaskRestService.TaskView.ALL_TASKS.getKey());
    response.setOfflineTasksView(TaskRestService.TaskView.OFFLINE.getKey());
    return this;
  }

  SessionBootstrapResponseBuilder addUserDetails(User user) {
    response.setUserName(user.getUsername());
    response.setFirstName(user.getFirstName());
    response.setLastName(user.getLastName());
    return this;
  }

  SessionBootstrapResponseBuilder addMaxFileSize(Configuration configuration) {
    int maxUploadFileSize = configuration.getMaxUploadFileSize();
    response.setMaxFileSize(maxUploadFileSize);
    return this;
  }

  SessionBootstrapResponseBuilder addServerName(CustomBrandingService brandingService) {
    response.setServerName(brandingService.getCustomBranding().getSitename());
    return this;
  }

  /**
   * Goes through the cached isTempoUser, so this check touches the security context at most once
   * per builder.
   */
  SessionBootstrapResponseBuilder addTempoUserFlag() {
    response.setTempoUser(isTempoUser());
    return this;
  }

  SessionBootstrapResponseBuilder addBootstrapUriTemplates(ImmutableMap<UriTemplateKey, UriTemplate> uriTemplateMap) {
    response.setUriTemplates(UriTemplateUtils.buildUriTemplateString(uriTemplateMap));
    return this;
  }

  SessionBootstrapResponseBuilder addLocaleMaps(Map<String, Map<String, String>> localeMaps) {
    response.setLocaleMaps(localeMaps);
    return this;
  }

  SessionBootstrapResponseBuilder addLinks(
      BootstrapLinksProvider bootstrapLinksProvider,
      UserAgent userAgent,
      Locale locale,
      Features clientFeatures,
      Configuration configuration) {
    // The version is set here, so a builder that never calls addLinks sends no version.
    response.setVersion(configuration.getTalsatraVersion());
    // Keyed by rel, so if two links share a rel, the later one replaces the earlier.
    Map<String, SessionBootstrapResponse.Link> links = new HashMap<>();
    Iterable<Link> bootstrapLinks = bootstrapLinksProvider.getBootstrapLinks(userAgent, clientFeatures, locale);
    for (Link link: bootstrapLinks) {
      //If the link is the records link and it has a child, use the child's text as the sail link
      if (link.getRel().equals(Constants.MenuItem.RECORDS.getRel()) && link.getFirstChild() != null) {
        //replace the records app href with the sail page
        String sailHref = link.getFirstChild().getText();
        // This mutates the Link object returned by the provider, so the records entry is sent with
        // the child's text as its href.
        link.setHref(sailHref);
      }
      // Assumes every link has an href, because toString is called on it directly.
      SessionBootstrapResponse.Link linkData = new SessionBootstrapResponse.Link(
              link.getHref().toString(), link.getRel(), link.getTitle());
      links.put(link.getRel(), linkData);
    }
    response.setLinks(links);
    return this;
  }

  SessionBootstrapResponseBuilder addSigninParameter(String signinParameter) {
    response.setSigninParameter(signinParameter);
    return this;
  }

  SessionBootstrapResponseBuilder addDiscoverableSites(ServiceContextProvider serviceProvider, SiteReadService siteReadService) {
    List<Site> discoverableSites = getAvailableSites(serviceProvider, siteReadService);
    response.setSites(discoverableSites);
    return this;
  }

  SessionBootstrapResponseBuilder addUserStartPage(ServiceContextProvider serviceContextProvider,
                                                   CustomLandingPagesFacade customLandingPagesFacade,
                                                   UriTemplateScanner uriTemplateScanner,
                                                   TypeService typeService,
                                                   String baseUri,
                                                   Features clientFeatures) {
    // The start page is set only when a default URL exists and differs from baseUri + "/tempo".
    // For example, with baseUri "/base", "/base/tempo" is skipped and "/base/sites/x" is sent.
    ServiceContext sc = serviceContextProvider.get();
    String startPageUrl = customLandingPagesFacade.getDefaultUrl(null, sc, false);
    if (startPageUrl != null && !(baseUri + "/tempo").equals(startPageUrl)) {
      // The URL is matched to a start-page CDT that the client's features support, then converted
      // to JSON with its schema embedded, and stored as a string.
      AbstractCdt linkCdt = uriTemplateScanner.matchUriToMobileSupportedStartPageCdt(startPageUrl, clientFeatures);
      Object jsonLink = JsonConverter.toJsonObject(
          linkCdt.toTypedValue(),
          new JsonContext(typeService).embedSchema());
      response.setUserStartPage(JsonObject.toString(jsonLink));
    }
    return this;
  }

  SessionBootstrapResponseBuilder addSiteUrlStub(String siteUrlStub) {
    response.setSiteUrlStub(siteUrlStub);
    return this;
  }

  /**
   * True when the current user is a tempo user, a designer or a system admin. The result is
   * computed on the first call and returned unchanged on later calls.
   */
  boolean isTempoUser() {
    if (isTempoUser == null) {
      isTempoUser = SpringSecurityContextHelper.isCurrentUserTempoUser() || SpringSecurityContextHelper.isCurrentUserDesigner()
          || SpringSecurityContextHelper.isCurrentUserSystemAdmin();
    }
    return isTempoUser;
  }

  /**
   * Converts every site that has visible pages into a CDT, sets each name, tags top-level pages
   * with an offline flag, clears object inputs, and sorts the sites by name.
   */
  private List <Site> getAvailableSites(ServiceContextProvider serviceContextProvider, SiteReadService siteReadService) {
    ServiceContext sc = serviceContextProvider.get();
    List <com.torneno.sites.Site> rdbmsSites = siteReadService.getAllWithVisiblePages();
    List <Site> coreSites = Lists.newArrayListWithCapacity(rdbmsSites.size());


    // Collects page object UUIDs in site order, then page order. The capacity is only an initial
    // size based on the site count.
    List<String> objectUuids  = Lists.newArrayListWithCapacity(rdbmsSites.size());
    for (com.torneno.sites.Site rdbmsSite : rdbmsSites) {
      for (SitePage page : rdbmsSite.getPages()) {
        objectUuids.add(page.getObjectUuid());
      }
    }

    // The loop below reads this array by position: one flag per page, in the order the pages were
    // collected above.
    boolean[] actionOfflineFlags = getActionOfflineFlags(objectUuids, sc);

    // flagIndex must advance by exactly one per page of every site, skipped sites included. For
    // example, with site A of 2 pages, site B of 3 pages that fails, and site C of 1 page: A uses
    // flags 0 and 1, B moves the index to 5, and C uses flag 5.
    int flagIndex = 0;
    // Each page carries the flag as a foreign attribute named "offline", with the value "true" or
    // "false".
    QName OFFLINE_ATTRIBUTE_KEY = new QName("offline");
    for (com.torneno.sites.Site rdbmsSite : rdbmsSites) {
      Site cdtSite;
      try {
        cdtSite = rdbmsSite.toCdt(sc);
      } catch(Exception e) {
        LOG.error("Error evaluating site with url stub '" + rdbmsSite.getUrlStub() + "'", e);
        // Skip this site's flags so the following sites stay aligned
        flagIndex += rdbmsSite.getPages().size();
        continue;
      }
      String displayName = cdtSite.getDisplayName();
      // If there is no display name or if we have already set site name to static value we will not look to evaluate the site's
      // display name otherwise we set the site name to evaluated display name and if we have an error with
      // evaluation we will default to site name
      if (!Strings.isNullOrEmpty(displayName)) {
        // A static display name is used as it is. Any other display name is evaluated as an
        // expression, and if evaluation fails the site keeps its existing name.
        if (cdtSite.isIsStaticDisplayName()) {
          cdtSite.setName(displayName);
        } else {
          try {
            cdtSite.setName(evaluateDisplayName(displayName, sc));
          } catch (Exception e) {
            LOG.debug("Site display name cannot be evaluated.", e);
          }
        }
      }
      // Only top-level pages get a flag. Alignment assumes that toCdt yields the same pages, in
      // the same order, as the site's getPages list used to collect the UUIDs.
      for (NavigationNode page: cdtSite.getPages()) {
        page.getForeignAttributes().put(OFFLINE_ATTRIBUTE_KEY, String.valueOf(actionOfflineFlags[flagIndex]));
        flagIndex++;
      }

      // Strip out all object inputs as they can potentially be large and unnecessary.
      List<NavigationNode> pages = getFlattenedNestedPages(cdtSite.getPages()).collect(Collectors.toList());
      for (NavigationNode page : pages) {
        page.setObjectInputs(Collections.emptyList());
      }

      coreSites.add(cdtSite);
    }

    // Sorting happens after names are replaced by display names, so the order follows the names
    // users see. A null name makes the sort throw.
    Collections.sort(coreSites, Comparator.comparing(site -> site.getName()));
    return coreSites;
  }

  /**
   * Returns each page followed by all of its descendants, recursing through getChildren.
   */
  private static Stream<NavigationNode> getFlattenedNestedPages(List<NavigationNode> sitePages) {
    return sitePages.stream()
        .flatMap(page -> Stream.concat(Stream.of(page), getFlattenedNestedPages(page.getChildren())));
  }
  /**
   * This method parses the display name as an expression and evaluates it
   * @param sc service context
   * @return evaluated display expression
   * @throws ScriptException
   */
  String evaluateDisplayName(String displayName, ServiceContext sc) throws ScriptException {
    // Evaluates in a top-level script context built from sc. String.valueOf turns a null result
    // into the text "null".
    return String.valueOf(ParseFactory.create(displayName).eval(TalsatraScriptContextBuilder.init().serviceContext(sc).buildTop()));
  }

  boolean[] getActionOfflineFlags(List<String> uuids, ServiceContext sc) {
    // The service is looked up once and reused for every UUID.
    ExtendedProcessDesignService epds = (ExtendedProcessDesignService)ServiceLocator.getService(sc, "extended-process-design-service");
    // One flag per uuid, in order; a page that is not an available process model is not offline.
    boolean[] flags = new boolean[uuids.size()];
    for (int i = 0; i < flags.length; i++) {
      List<Long> pmIds = ProcessUtils.findAvailableProcessModelIds(Collections.singletonList(uuids.get(i)), sc);
      // A UUID with no available process model gets false. When several model ids are found, only
      // the first entry of the returned array decides the flag.
      flags[i] = !pmIds.isEmpty() && epds.checkActionsOfflineEnabled(pmIds.toArray(new Long[pmIds.size()]))[0];
    }
    return flags;
  }

  /**
   * NON_NULL inclusion drops every field that no add call set. No media type is set on this
   * Response.
   */
  public Response build() throws IOException {
    String response = new ObjectMapper()
        .setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL)
        .writeValueAsString(this.response);
    return Response.ok().entity(response).build();
  }
}
