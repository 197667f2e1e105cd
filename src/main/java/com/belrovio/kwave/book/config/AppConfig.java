/*
 * Holds the app's fixed server endpoints, storage paths and reply key lists, all computed once
 * when the class is first loaded. The host returned by chooseHost feeds every HTTP URL constant.
 * The two builder methods append query parameters to those bases to form the push-key and
 * version-check requests. The key arrays tell the update checker which fields to copy out of a
 * server reply.
 */
package com.belrovio.kwave.book.config;

import android.content.Context;
import android.os.Environment;

import com.belrovio.kwave.book.manager.AppUtils;

import java.io.File;

public class AppConfig {
    /**
     * The URL constants below read host by its simple name, which Java only allows after this
     * declaration, and static initializers run in textual order, so host is set before they are
     * built.
     */
    public static final String host = AppConfig.chooseHost();
    public static final String baseUrl = "http://" + host;
    public static final String siteUrl = "http://" + host;
    /**
     * Each endpoint ends in "?" so a builder can append its first name=value pair directly.
     */
    public static final String pushKeyUrl = baseUrl + "/member/save-push-key?";
    public static final String localeUrl = baseUrl + "?vlocale=";
    public static final String versionUrl = baseUrl + "/home/version?";
    public static final String paperSaveUrl = baseUrl + "/paper/save?";
    public static final String qcConfigUrl = AppConfig.chooseQcConfigUrl();
    public static final String storageDir = Environment.getExternalStorageDirectory() + "/magbookmagazine";
    public static final String cacheDir = Environment.getExternalStorageDirectory() + "/magbookmagazine";

    /**
     * Field names copied, in this order, from the success or error object of an update reply; each
     * one must be present in the reply as a string.
     */
    public static final String[] successKeys = {"app_version", "app_update", "app_path", "push_key", "delete_cache"};
    public static final String[] errorKeys = {"code", "systemMessage", "displayMessage"};

    /**
     * Picks the host from the hard-coded serverType; with 3 it returns the third case's host, and
     * a value matching no case leaves the empty string.
     */
    private static String chooseHost() {
        // Server environment selector, fixed at build time
        int serverType = 3;
        String host = "";

        switch (serverType) {
            case 1 :
                host = "lo.magbook.example";
                break;
            case 2 :
                host = "st.magbook.example";
                break;
            case 3 :
                host = "gl.magbook.example";
                break;
            case 4 :
                host = "lo.magbook.example";
                break;
        }

        return host;
    }

    /**
     * Returns the absolute path of a "magbookmagazine" folder under the app-specific external
     * files directory, creating it and any missing parents first; the result of mkdirs is not
     * checked.
     */
    public static String getMagazineDir(Context ctx) {
        File storageDir = new File(ctx.getExternalFilesDir(null), "magbookmagazine");

        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        storageDir.getAbsolutePath();

        return storageDir.getAbsolutePath();
    }

    /**
     * Example: token "t" and authcode "a" give pushKeyUrl +
     * "device_key=t&push_key=a&device_name=<encoded model>&os_version=<version>"; only the model
     * is URL-encoded, so token and authcode go in as given.
     */
    public static String buildPushKeyUrl(String token, String authcode) {
        StringBuilder sb = new StringBuilder();
        sb.append(pushKeyUrl).append("device_key=").append(token).append("&");
        sb.append("push_key=").append(authcode).append("&");
        sb.append("device_name=").append(AppUtils.urlEncode(AppUtils.getModel())).append("&");
        sb.append("os_version=").append(AppUtils.getOsVersion());

        return sb.toString();
    }

    /**
     * Builds the version-check query with locale, device_key and app_version in that order, none
     * of them encoded here.
     */
    public static String buildVersionUrl(String locale, String token, String appVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(versionUrl).append("locale=").append(locale).append("&");
        sb.append("device_key=").append(token).append("&");
        sb.append("app_version=").append(appVersion);

        return sb.toString();
    }

    /**
     * Uses the same build-time serverType as chooseHost; types 1 and 2 share one config URL, and
     * type 4 matches no case and returns the empty string.
     */
    private static String chooseQcConfigUrl() {
        // Server environment selector, fixed at build time
        int serverType = 3;
        String url = "";

        switch (serverType) {
            case 1 :
            case 2 :
                url = "http://st.magbook.example/dev-qc.xml";
                break;
            case 3 :
                url = "http://gl.magbook.example/live-qc.xml";
                break;
        }

        return url;
    }
}
