/*
 * Assembles the Atom links that describe the current user's navigation context for a feed. In a
 * fixed order, it adds an application-name link; the user's avatar, about, profile, record and
 * cover photo links; one link per visible menu item; and, on desktop with the applications menu
 * enabled, one link per application. User data comes from a helper built for just the requesting
 * user, link titles from a locale-specific resource bundle, and hrefs from the link builder
 * factory and URI generator. The whole call is wrapped in FeatureContext begin and end calls.
 */
package com.torneno.tempo.abdera;

import com.talsatra.uri.UriTemplateKey;
import com.torneno.abdera.AvatarLinkBuilderFactory;
import com.torneno.abdera.LinkBuilder;
import com.torneno.abdera.LinkBuilderFactory;
import com.torneno.ag.util.UserPhoto;
import com.torneno.ag.util.UserPhotoFactory;
import com.torneno.ap2.environment.EnvironmentUtils;
import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.core.expr.portable.cdt.TempoRecordsTabLinkConstants;
import com.torneno.process.analytics2.AnalyticsConfiguration;
import com.torneno.record.ui.TempoUriGenerator;
import com.torneno.security.auth.UserAgent;
import com.torneno.services.ServiceContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.ConfigurationProvider;
import com.torneno.suite.cfg.NavigationConfiguration;
import com.torneno.suiteapi.applications.Application;
import com.torneno.suiteapi.common.ResultPage;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.tempo.common.Constants;
import com.torneno.tempo.common.MenuItems;
import com.torneno.tempo.common.SortBy;
import com.torneno.tempo.common.shared.filters.ViewTab;
import com.torneno.tempo.util.FeatureContext;
import com.torneno.uritemplates.UriTemplateMappings;
import com.torneno.util.BundleUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.abdera.model.Link;

public class TempoFeedCommonLinkProviderImpl implements TempoFeedCommonLinkProvider {
  /**
   * Resource bundle keys whose messages take the username as their single argument. They are
   * looked up in the bundle named after this class.
   */
  private static final String RECORD_KEY = "user.record.for";
  private static final String INFO_KEY = "user.info.for";
  private static final String PROFILE_KEY = "user.profile.for";
  private static final Class<?> FEATURE_CONTEXT_CLASS = TempoFeedCommonLinkProviderImpl.class;
  private static final String DATA_REQUEST_REL = Constants.LinkRel.DATA_REQUEST.toString();

  private static final UriTemplateKey.Builder BUILDER = UriTemplateKey.builder(TempoRecordsTabLinkConstants.QNAME);

  private static final UriTemplateKey KEY = BUILDER.setRel(DATA_REQUEST_REL).build();

  /**
   * Resolved once, when the class loads, from the URI template registry, keyed by the records-tab
   * qualified name and the data-request rel. Mobile clients get it as an extension on the records
   * menu link.
   */
  static final String LINK_TEMPLATE = UriTemplateMappings.get().getUriTemplateProvider().getUriTemplate(KEY).getTemplate();

  private final ConfigurationProvider talsatraConfiguration;
  private final LinkBuilderFactory linkBuilderFactory;
  private final AvatarLinkBuilderFactory avatarLinkBuilderFactory;
  private final UserInfoHelperFactory userInfoHelperFactory;
  private final ServiceContextProvider serviceContextProvider;
  private final LegacyServiceProvider legacyServiceProvider;
  private final TempoUriGenerator tempoUriGenerator;
  private final Engine engine;
  /**
   * Read from the analytics configuration once, at construction. When false, the task count is
   * always reported as zero.
   */
  private final boolean taskCountEnabled;
  private final UserPhotoFactory upf;

  public TempoFeedCommonLinkProviderImpl(final ConfigurationProvider talsatraConfiguration, final LinkBuilderFactory linkGenerator, final AvatarLinkBuilderFactory avatarLinkBuilderFactory, final UserInfoHelperFactory userInfoHelperFactory, final ServiceContextProvider serviceContextProvider, final LegacyServiceProvider applicationServiceProvider, final TempoUriGenerator tempoUriGenerator, final Engine engine, final UserPhotoFactory upf) {
    this.talsatraConfiguration = Preconditions.checkNotNull(talsatraConfiguration);
    this.linkBuilderFactory = Preconditions.checkNotNull(linkGenerator);
    this.avatarLinkBuilderFactory = Preconditions.checkNotNull(avatarLinkBuilderFactory);
    this.userInfoHelperFactory = Preconditions.checkNotNull(userInfoHelperFactory);
    this.serviceContextProvider = Preconditions.checkNotNull(serviceContextProvider);
    this.legacyServiceProvider = Preconditions.checkNotNull(applicationServiceProvider);
    this.tempoUriGenerator = tempoUriGenerator;
    this.engine = engine;
    this.upf = upf;
    final AnalyticsConfiguration analyticsConfig = ConfigurationFactory.getConfiguration(AnalyticsConfiguration.class);
    this.taskCountEnabled = analyticsConfig.isTaskCountEnabled();
  }

  @Override
  public Iterable<Link> getLinks(final UserAgent userAgent, final Locale locale) {
    // Paired with endMethod in the finally block, so the feature context is closed on every path:
    // the early return for mobile or a disabled apps menu, the normal return, and exceptions.
    FeatureContext.beginMethod(FEATURE_CONTEXT_CLASS, "getLinks");
    try {
      final List<Link> links = Lists.newArrayList();

      //Add link for the appname
      final String appname = getAppname();
      links.add(linkBuilderFactory.relative("related", "").title(appname).build());


      final ServiceContext sc = serviceContextProvider.get();
      final String username = sc.getName();
      // A helper for the requesting user alone is enough, since every user link built here is
      // about that user.
      final UserInfoHelper userInfoHelper = userInfoHelperFactory.getNoPerformanceLog(ImmutableSet.of(username));
      final UserInfo userInfo = userInfoHelper.getUserInfo(username);

      //Add link for current user avatar
      final Link avatarLink = avatarLinkBuilderFactory.get(userInfoHelper, username).build();
      links.add(avatarLink);

      final String[] usernameArray = {username};
      final String userProfileFor = getText(locale, PROFILE_KEY, usernameArray);
      final String userInfoFor = getText(locale, INFO_KEY, usernameArray);
      final String userRecordFor = getText(locale, RECORD_KEY, usernameArray);

      final String userAboutLink = userInfo.getUserAboutLink("");
      final LinkBuilder lb = linkBuilderFactory.relative(Constants.LinkRel.ME_ABOUT, userAboutLink);
      lb.title(userInfoFor);
      links.add(lb.build());

      final String userProfileLink = userInfo.getUserProfileLink("");
      links.add(linkBuilderFactory.relative(Constants.LinkRel.ME, userProfileLink).title(userProfileFor).build());

      final String userRecordLink = tempoUriGenerator.getUserRecordHref(userInfo.getUuid());
      links.add(linkBuilderFactory.relative(Constants.LinkRel.USER_RECORD, userRecordLink).title(userRecordFor).build());

      // A user without their own cover photo falls back to the system default cover content, which
      // is looked up by its content UUID.
      UserPhoto userPhoto = upf.get(username);
      Long coverPhotoContentId = userPhoto.getCoverPhotoId();
      if (coverPhotoContentId == null) {
        final ContentService cs = legacyServiceProvider.getContentService();
        coverPhotoContentId = cs.getIdByUuid("SYSTEM_CONTENT_DEFAULT_COVER_PHOTO");
      }
      final String coverPhotoLink = tempoUriGenerator.generateContentUri(coverPhotoContentId, ContentConstants.VERSION_CURRENT);
      Link coverPhoto = linkBuilderFactory.relative(Constants.LinkRel.COVER_PHOTO, coverPhotoLink).build();
      links.add(coverPhoto);

      final boolean mobile = userAgent.isMobile();
      // Every menu link gets the same parameters: an empty query and a newest-first sort.
      final ImmutableMap<ViewTab.Parameter, String> parameters = ImmutableMap.of(ViewTab.Parameter.QUERY, "", ViewTab.Parameter.SORT_BY, SortBy.PUB_TIME_NEWEST_FIRST.getKey());
      for (final Constants.MenuItem menuItem : Constants.MenuItem.values()) {
        if (menuItem.isVisible()) {
          links.add(addLinkExtensions(menuItem, locale, parameters, sc, mobile));
        }
      }
      
      final boolean isAppsMenuEnabled = ConfigurationFactory.getConfiguration(NavigationConfiguration.class).isTempoApplicationsMenuEnabled();
      // Mobile clients, and setups with the applications menu turned off, return here and never
      // trigger the application lookup.
      if (!isAppsMenuEnabled || mobile){
        return links;
      }

      // Fetches the applications sorted by name, ascending. Each becomes a link whose rel embeds
      // the application UUID, as in "portal-app-<uuid>", and whose href is the apps portal path
      // plus the application's URL identifier.
      final ResultPage rp = legacyServiceProvider.getApplicationService().getApplicationsPaging(0, -1, Application.COLUMN_NAME,
        com.torneno.suiteapi.common.Constants.SORT_ORDER_ASCENDING, false);
      final Application[] apps = (Application[]) rp.getResults();
      
      for(final Application app : apps) {
        final String appLinkRel = "portal-app-" + app.getUuid();
        links.add(linkBuilderFactory.relative(appLinkRel, EnvironmentUtils.Environment.APPS_PORTAL + "/" + app.getUrlIdentifier()).title(app.getName()).build());
      }
      return links;
    } finally {
      FeatureContext.endMethod();
    }
  }

  /**
   * Builds the menu link from its localized title and parameterized URL, then adds at most one
   * extension. On mobile the records link carries the records-tab URI template; on desktop the
   * tasks link carries the formatted task count. Other links are returned without extensions.
   */
  private Link addLinkExtensions(Constants.MenuItem menuItem, Locale locale, ImmutableMap<ViewTab.Parameter, String> parameters, ServiceContext sc, boolean mobile) {
    final Link l = newLink(menuItem, MenuItems.getTitle(menuItem, locale), menuItem.getLinkUrl(parameters));
    if(mobile){
      if (l.getRel().equals(Constants.MenuItem.RECORDS.getRel())) {
        l.addSimpleExtension(TempoRecordsTabLinkConstants.QNAME, LINK_TEMPLATE);
      }
    } else {
      if(l.getRel().equals(Constants.MenuItem.TASKS.getRel())) {
        l.addSimpleExtension(Constants.MenuItem.FEED_QNAME.COUNT.getQName(), getTaskCount(sc, locale));
      }
    }
    return l;
  }


  private String getText(final Locale locale, String bundleKey, final String[] usernameArray) {
    return BundleUtils.getText(ResourceBundle.getBundle(TempoFeedCommonLinkProviderImpl.class.getName(), locale), bundleKey, usernameArray);
  }

  private String getAppname() {
    return talsatraConfiguration.get().getAppname();
  }

  private Link newLink(final Constants.MenuItem menuItem, final String title, final String relativeHref) {
    return linkBuilderFactory.relative(menuItem.getRel(), relativeHref).title(title).build();
  }

  /**
   * Uses the locale's number grouping, e.g. 1234 becomes "1,234" for Locale.US and "1.234" for
   * Locale.GERMANY. With counting disabled the engine is not called and the result is "0".
   */
  private String getTaskCount(final ServiceContext sc, final Locale l) {
    long taskCountForUser = 0;
    if(taskCountEnabled){
      taskCountForUser = engine.getTaskCountForUser(sc);
    }
     return NumberFormat.getInstance(l).format(taskCountForUser);
  }


}
