/*
 * Chooses server URLs for SDK calls. Non-debuggable builds use the production SI and host URLs
 * unless the Sdk-Server system property names another host; debuggable builds use the test URLs or
 * a host set through setCustomHost. Per-service URLs come from the overrides map, which
 * putOverride fills and which resolveUrlForService reads through resolveUrl.
 */
package cn.uc.gamesdk.request;

import java.net.URL;
import java.util.HashMap;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.StringUtil;

public class ServerUrls {
    public static final String DOMAIN_SEPARATOR = ".";
    public static final String KEY_PROXY = "proxy";
    public static final String KEY_UPDATE = "update";
    /**
     * Keyed by service prefix or by the special keys proxy and update.
     */
    public static HashMap overrides = new HashMap();
    private static String customHostUrl = null;
    private static String customSiUrl = null;
    private static final String HTTP_PREFIX = "http://";
    private static final String SI_PATH = "/cs/data/si/";
    private static final String HOST_PATH = "/cs/data/host/";
    private static final String SI_URL_PROD = "http://sdk.gameservice.example/cs/data/si/";
    private static final String HOST_URL_PROD = "http://sdk.gameservice.example/cs/data/host";
    private static final String TEST_HOST = "sdk.test4.gameservice.example";
    private static final String SI_URL_TEST = "http://sdk.test4.gameservice.example/cs/data/si/";
    private static final String HOST_URL_TEST = "http://sdk.test4.gameservice.example/cs/data/host/";
    /** The setting (a system property, host:port) that points the release URLs at a local stand-in server. */
    public static final String SETTING = "Sdk-Server";

    public static String getSiUrl() {
        if (!GlobalState.debuggable) {
            return localUrl(SI_PATH, SI_URL_PROD);
        }
        if (StringUtil.isEmpty(customSiUrl)) {
            return SI_URL_TEST;
        }
        return customSiUrl;
    }

    /**
     * Null or empty input leaves any earlier custom host in place, and the custom URLs are used
     * only when debuggable.
     */
    public static void setCustomHost(String customHost) {
        if (!StringUtil.isEmpty(customHost)) {
            customSiUrl = String.valueOf(HTTP_PREFIX) + customHost + SI_PATH;
            customHostUrl = String.valueOf(HTTP_PREFIX) + customHost + HOST_PATH;
        }
    }

    public static synchronized void putOverride(String service, String url) {
        synchronized (ServerUrls.class) {
            overrides.put(service, url);
        }
    }

    public static String getHostUrl() {
        if (!GlobalState.debuggable) {
            return localUrl(HOST_PATH, HOST_URL_PROD);
        }
        if (StringUtil.isEmpty(customHostUrl)) {
            return HOST_URL_TEST;
        }
        return customHostUrl;
    }

    private static String localUrl(String path, String url) {
        String host = System.getProperty(SETTING);
        return StringUtil.isEmpty(host) ? url : HTTP_PREFIX + host.trim() + path;
    }

    // A proxy URL, when set, takes precedence for every service except update.
    public static String resolveUrl(String serviceName) {
        // Returns null when neither a proxy nor an override for this name is registered.
        String resolveUrl = (String) overrides.get(serviceName);
        if (!KEY_UPDATE.equals(serviceName)) {
            String proxyUrl = (String) overrides.get(KEY_PROXY);
            if (proxyUrl != null) {
                return proxyUrl;
            }
        }
        return resolveUrl;
    }

    /**
     * Keeps only the scheme and host and drops any port and path; a malformed host URL gives an
     * empty string.
     */
    public static String getHostOrigin() {
        String huri = getHostUrl();
        try {
            return HTTP_PREFIX + new URL(huri).getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Looks up the URL by the part of the service name before the first dot (the whole name
    // when it has none).
    public static String resolveUrlForService(String service) {
        // A null or empty service returns null, which syncPostInternal treats as no URL; for
        // example, system.config is looked up as system.
        if (service == null || service.length() <= 0) {
            return null;
        }
        int dot = service.indexOf(".");
        return resolveUrl(dot < 0 ? service : service.substring(0, dot));
    }
}
