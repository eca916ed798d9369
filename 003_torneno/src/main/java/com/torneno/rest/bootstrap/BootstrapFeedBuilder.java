/*
 * Builds one Atom feed for a bootstrap response, filling it with links and string-valued simple
 * extensions. The constructor composes the feed once, and every add method writes into that same
 * feed and returns this, so callers chain only the parts a resource needs and then call build.
 * Extensions appear in the order the add methods are called. Two visibility methods and the tempo
 * flag read the current user's roles from the Spring security context, so they must run on the
 * requesting user's thread. build hands back the live feed, so adds made after it still change the
 * returned object.
 */
package com.torneno.rest.bootstrap;

import com.talsatra.uri.UriTemplate;
import com.talsatra.uri.UriTemplateKey;
import com.torneno.abdera.FeedComposer;
import com.torneno.ag.ExtendedGroupService;
import com.torneno.common.FieldVisibility;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.rest.task.TaskRestService;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.security.auth.UserAgent;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.sites.CustomTypeface;
import com.torneno.sites.SiteDescriptor;
import com.torneno.sites.SiteSummary;
import com.torneno.sites.backend.SiteDao;
import com.torneno.sites.backend.SiteReadService;
import com.torneno.sites.backend.SiteReadServiceUtils;
import com.torneno.suite.cfg.Features;
import com.torneno.suite.cfg.TypefaceService;
import com.torneno.suiteapi.cfg.Configuration;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.tempo.common.UriTemplateUtils;
import com.torneno.tempo.tasks.CountTasksForUser;
import com.torneno.tempo.urlrewrite.CustomLandingPagesFacade;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.json.JsonContext;
import com.torneno.type.json.JsonConverter;
import com.torneno.type.json.JsonObject;
import com.torneno.uritemplates.UriTemplateScanner;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Locale;

import org.apache.abdera.model.Feed;
import org.apache.abdera.model.Link;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains methods to add attributes to a bootstrap feed.
 *
 * <p>
 * The idea is to have a suite of methods that are called by various entry points to the atom-pub bootstrap resources
 * and produces a single feed with all required data for that resource.
 */
public class BootstrapFeedBuilder {
    /**
     * JSON keys of the custom typeface payload built in addCustomTypeface.
     */
    private static final String BODY_TEXT = "bodyText";
    private static final String TYPEFACE_NAME = "typefaceName";
    private static final String FONT_LIST = "fontList";
    /**
     * The single feed every add method mutates and build returns.
     */
    private final Feed feed;

    /**
     * Package-private, so only code in this package creates builders; compose runs exactly once
     * per builder.
     */
    BootstrapFeedBuilder(FeedComposer feedComposer) {
        feed = feedComposer.compose();
    }

    BootstrapFeedBuilder addLinks(UserAgent userAgent, Locale locale, Features clientFeatures,
            Configuration configuration, BootstrapLinksProvider linkProvider) {

        // Add generator element
        String baseUri = configuration.getBaseUri();
        // Ensures a single trailing slash, for example a base URI ending in "/suite" becomes
        // "/suite/", while one already ending in "/" is kept.
        baseUri = baseUri.endsWith("/") ? baseUri : baseUri + "/";
        feed.setGenerator(baseUri, configuration.getTalsatraVersion(), configuration.getAppname());

        // Add collections
        for (Link link : linkProvider.getBootstrapLinks(userAgent, clientFeatures, locale)) {
            feed.addLink(link);
        }

        return this;
    }

    /**
     * Adds view keys for the default and offline tabs into the feed.
     */
    BootstrapFeedBuilder addSiteTasksView() {
        // Publishes the keys of the all-tasks and offline task views so the client can pick the
        // default and offline tabs.
        feed.addSimpleExtension(BootstrapRestService.SITE_TASKS_DEFAULT_VIEW_KEY,
                TaskRestService.TaskView.ALL_TASKS.getKey());
        feed.addSimpleExtension(BootstrapRestService.SITE_TASKS_OFFLINE_VIEW_KEY,
                TaskRestService.TaskView.OFFLINE.getKey());
        return this;
    }

    /**
     * Adds the site's branding into the feed.
     */
    BootstrapFeedBuilder addSitesBranding(String siteUrlStub, SiteReadService siteReadService)
            throws InsufficientPrivilegesException, ObjectNotFoundException {
        // The branding dictionary is stored as serialized JSON text; lookup failures propagate as
        // the declared exceptions.
        JSONObject json = siteReadService.getBrandingDictionaryByUrlStub(siteUrlStub, true);
        feed.addSimpleExtension(BootstrapRestService.BRANDING_KEY, json.toString());
        return this;
    }

    /**
     * Adds the tempo link's visibility value in the feed.
     */
    BootstrapFeedBuilder addSitesTempoVisibility(String siteUrlStub, SiteReadService siteReadService,
            ExtendedGroupService extGroupService) throws ScriptException, InsufficientPrivilegesException,
            ObjectNotFoundException {

        // The tempo link is always hidden from users who are not tempo users
        if (!isTempoUser()) {
            feed.addSimpleExtension(BootstrapRestService.SITE_TEMPO_VISIBILITY_KEY, "false");
            return this;
        }

        // Reached only for tempo users; the site is loaded by its URL stub in the Summary view,
        // which carries the visibility settings.
        SiteSummary site = siteReadService.findByUrlStub(siteUrlStub, SiteDao.View.Summary);
        FieldVisibility tempoLinkVisibility = site.getTempoLinkVisibility();
        // The viewer group UUIDs are copied into an array because isFieldVisible takes an array.
        String[] viewerGroupUuids = site.getTempoLinkViewerGroupUuids().toArray(new String[0]);
        // Visibility depends on the site's setting and on the viewer groups, resolved through the
        // group service.
        boolean isVisibile = SiteReadServiceUtils.isFieldVisible(tempoLinkVisibility, viewerGroupUuids,
                extGroupService);
        feed.addSimpleExtension(BootstrapRestService.SITE_TEMPO_VISIBILITY_KEY, Boolean.toString(isVisibile));
        return this;
    }

    /**
     * Adds the tasks in site's visibility value in the feed.
     */
    BootstrapFeedBuilder addTasksInSitesVisibility(String siteUrlStub, SiteReadService siteReadService,
            ExtendedGroupService extGroupService) throws ScriptException, InsufficientPrivilegesException,
            ObjectNotFoundException {

        // Unlike the tempo link, this value is computed for every user, with no tempo-user check
        // first.
        SiteSummary site = siteReadService.findByUrlStub(siteUrlStub, SiteDao.View.Summary);
        FieldVisibility visibility = site.getTasksInSitesVisibility();
        String[] viewerGroupUuids = site.getTasksInSitesViewerGroupUuids().toArray(new String[0]);
        boolean isVisibile = SiteReadServiceUtils.isFieldVisible(visibility, viewerGroupUuids, extGroupService);
        feed.addSimpleExtension(BootstrapRestService.TASKS_IN_SITE_VISIBILITY_KEY, Boolean.toString(isVisibile));
        return this;
    }

    /**
     * Adds discoverable sites into the feed.
     */
    BootstrapFeedBuilder addDiscoverableSites(SiteReadService siteReadService) {
        // Each site becomes {"name","urlStub"}; with no sites the extension holds "[]".
        List<SiteDescriptor> visibleSites = siteReadService.getAllSiteDescriptors();
        JSONArray json = new JSONArray();
        for (SiteDescriptor site : visibleSites) {
            JSONObject siteObject = new JSONObject();
            siteObject.put("name", site.getName());
            siteObject.put("urlStub", site.getUrlStub());
            json.put(siteObject);
        }
        feed.addSimpleExtension(BootstrapRestService.SITES_KEY, json.toString());

        return this;
    }

    /**
     * Adds max file size into the feed.
     */
    BootstrapFeedBuilder addMaxFileSize(Configuration configuration) {
        // The configured limit is written as its decimal string, unchanged.
        int maxUploadFileSize = configuration.getMaxUploadFileSize();
        feed.addSimpleExtension(BootstrapRestService.MAX_FILE_SIZE_KEY, String.valueOf(maxUploadFileSize));
        return this;
    }

    /**
     * Adds task count into the feed.
     */
    BootstrapFeedBuilder addTaskCount(ServiceContext serviceContext) {
        // The count is taken for the user behind the given service context.
        int taskCount =
                new CountTasksForUser()
                        .getTaskCountForUser(serviceContext);
        feed.addSimpleExtension(BootstrapRestService.PROCESS_TASK_COUNT, String.valueOf(taskCount));
        return this;
    }

    BootstrapFeedBuilder addUserStartPage(ServiceContextProvider serviceContextProvider,
            CustomLandingPagesFacade cpFacade, UriTemplateScanner scanner, TypeService typeService, String baseUri,
            Features clientFeatures) {
        ServiceContext serviceContext = serviceContextProvider.get();
        // The extension is written only when a start page exists and it is not exactly baseUri +
        // "/tempo"; with baseUri "/suite" a start page of "/suite/tempo" is skipped.
        String startPageUrl = cpFacade.getDefaultUrl(null, serviceContext, false);
        if (startPageUrl != null && !(baseUri + "/tempo").equals(startPageUrl)) {
            // The start page URL is matched to a mobile-supported start-page CDT, which is
            // converted to JSON with its schema embedded.
            final AbstractCdt landingPageStartPage =
                    scanner.matchUriToMobileSupportedStartPageCdt(startPageUrl, clientFeatures);
            final Object jsonLink =
                    JsonConverter
                            .toJsonObject(landingPageStartPage.toTypedValue(),
                                    new JsonContext(typeService).embedSchema());
            // The JSON form is serialized to text before storing, since simple extensions hold
            // strings.
            feed.addSimpleExtension(BootstrapRestService.USER_START_PAGE_KEY, JsonObject.toString(jsonLink));
        }
        return this;
    }

    BootstrapFeedBuilder addTempoUserFlag() {
        // Written as "true" or "false" from the same role check used for tempo link visibility.
        feed.addSimpleExtension(BootstrapRestService.TEMPO_USER_KEY, String.valueOf(isTempoUser()));
        return this;
    }

    /**
     * Adds URI templates into the feed.
     *
     * @param uriTemplateMap the URI templates to add
     * @return This bootstrap feed builder.
     */
    BootstrapFeedBuilder addBootstrapUriTemplates(ImmutableMap<UriTemplateKey, UriTemplate> uriTemplateMap) {
        // All templates go into one extension as a single string built by UriTemplateUtils.
        feed.addSimpleExtension(UriTemplateUtils.URI_TEMPLATES_JSON_KEY,
                UriTemplateUtils.buildUriTemplateString(uriTemplateMap));
        return this;
    }

    /**
     * Adds custom typeface
     */
    BootstrapFeedBuilder addCustomTypeface(TypefaceService typefaceService) {
        // With no active mobile typeface, nothing is added and the feed carries no typeface key.
        CustomTypeface customTypeface = typefaceService.getActiveTypefaceForMobile();

        if (customTypeface != null) {
            JSONObject json = new JSONObject();

            JSONObject bodyTextJson = new JSONObject();
            bodyTextJson.put(TYPEFACE_NAME, customTypeface.getBodyText().getTypefaceName());
            // The payload has the form {"bodyText":{"typefaceName":...,"fontList":[...]}}, with
            // the font list as a JSON array.
            bodyTextJson.put(FONT_LIST, new JSONArray(customTypeface.getBodyText().getFontList()));

            json.put(BODY_TEXT, bodyTextJson);

            feed.addSimpleExtension(BootstrapRestService.CUSTOM_TYPEFACE, json.toString());
        }

        return this;
    }

    /**
     * True when the current user has any of the tempo user, designer or system administrator
     * roles.
     */
    private boolean isTempoUser() {
        return SpringSecurityContextHelper.isCurrentUserTempoUser()
                || SpringSecurityContextHelper.isCurrentUserDesigner()
                || SpringSecurityContextHelper.isCurrentUserSystemAdmin();
    }

    /**
     * @return The bootstrap feed.
     */
    public Feed build() {
        // Returns the same feed instance, not a copy.
        return feed;
    }

}
