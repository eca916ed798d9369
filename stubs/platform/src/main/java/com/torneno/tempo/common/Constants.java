// Stand-in for the platform's web constants: header names, link rels, Tempo tabs, Accept parameters and the URI
// template keys with their paths under the suite base URI.
package com.torneno.tempo.common;

import com.talsatra.uri.UriTemplateKey;
import com.torneno.platform.TypeRegistry;
import com.torneno.tempo.common.shared.filters.ViewTab;

import java.util.Map;

import javax.xml.namespace.QName;

public final class Constants {
  public static final QName DEFERRED_QNAME = new QName(TypeRegistry.NS, "Deferred");

  private Constants() {
  }

  public enum HeaderNames {
    LOCATION("Location"),
    FORM_HASH("X-Talsatra-Form-Hash"),
    OFFLINE_GLOBAL_FLAG("X-Talsatra-Offline-Global"),
    OFFLINE_CONTEXT("X-Talsatra-Offline-Context"),
    TTL("X-Talsatra-Offline-TTL");

    private final String name;

    HeaderNames(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public enum LinkRel {
    EMBEDDED_UIS("x-embedded-ui"),
    DATA_REQUEST("x-data-request"),
    ME("x-me"),
    ME_ABOUT("x-me-about"),
    USER_RECORD("x-user-record"),
    COVER_PHOTO("x-cover-photo"),
    SELF("self"),
    UPDATE("update");

    public static final String FILTER_DASHBOARD_PREFIX = "x-filter-dashboard-";

    private final String rel;

    LinkRel(String rel) {
      this.rel = rel;
    }

    @Override
    public String toString() {
      return rel;
    }
  }

  /** The Tempo tabs: rel and path (relative to the suite), all visible. */
  public enum MenuItem {
    NEWS("news"), TASKS("tasks"), RECORDS("records"), REPORTS("reports"), ACTIONS("actions");

    private final String rel;

    MenuItem(String rel) {
      this.rel = rel;
    }

    public String getRel() {
      return rel;
    }

    public boolean isVisible() {
      return true;
    }

    public String getLinkUrl(Map<ViewTab.Parameter, String> parameters) {
      StringBuilder url = new StringBuilder("tempo/" + rel);
      parameters.forEach((p, v) -> url.append(url.indexOf("?") < 0 ? "?" : "&").append(p.getKey()).append('=').append(v));
      return url.toString();
    }

    public enum FEED_QNAME {
      COUNT("count");

      private final QName qname;

      FEED_QNAME(String localPart) {
        this.qname = new QName(TypeRegistry.NS, localPart);
      }

      public QName getQName() {
        return qname;
      }
    }
  }

  public enum MimeParameters {
    INLINE_SAIL("inlineSail"),
    RECORD_HEADER("recordHeader"),
    SAIL_COLUMNS("sailColumns");

    private final String name;

    MimeParameters(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  public enum UriTemplateKeys {
    START_FORM_SITE_PAGES("InternalActionLink", "x-start-form", "/sites/{urlStub}/page/{pageUrlStub}/action"),
    REPORT_SITE_PAGES("InternalReportLink", "x-report", "/sites/{urlStub}/page/{pageUrlStub}/report"),
    SITE_INTERFACE_UI("SiteInterfaceLink", "x-interface", "/sites/{urlStub}/page/{pageUrlStub}"),
    RECORD_TYPE_SITE_PAGES("SiteRecordTypeLink", "x-record-type", "/sites/{urlStub}/page/{pageUrlStub}/records"),
    RECORD_TYPE_SITE_PAGES_SEARCH("SiteRecordTypeLink", "x-record-type-search", "/sites/{urlStub}/page/{pageUrlStub}/records?search={searchTerm}"),
    NAVIGATION_APP_UI("NavigationNodeLink", "x-navigation", "/apps/{baseUrlStub}"),
    RECORDS_TAB("TempoRecordsTabLink", "x-data-request", "/tempo/records/sail"),
    TASKS_OFFLINE("Deferred", "x-tasks-offline", "/rest/tasks/offline"),
    PUSH_NOTIFICATION_REGISTER("PushNotificationRegistration", "x-register", "/rest/pushnotifications/register", "application");

    private final UriTemplateKey key;
    private final String path;

    UriTemplateKeys(String datatype, String rel, String path) {
      this(datatype, rel, path, null);
    }

    UriTemplateKeys(String datatype, String rel, String path, String scope) {
      this.key = UriTemplateKey.builder(new QName(TypeRegistry.NS, datatype)).setRel(rel).setScope(scope).build();
      this.path = path;
    }

    public UriTemplateKey getKey() {
      return key;
    }

    public String getPath() {
      return path;
    }
  }
}
