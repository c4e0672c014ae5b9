/*
 * Static helpers that turn an OAPS request map into game center launch strings, content URIs or
 * plain scheme URLs, plus small lookups of package info, preferences and metadata used for
 * statistics. route reads the request path and hands a gamecenter scheme string with one
 * URL-encoded params value to AppLauncher.launchByUrl. buildContentUri and buildPathUri put the
 * path and a timestamp into the request's params and sign the query through OapsHelper.sign. An
 * instance holds a Context and an InterceptConfig callback so that onConfigKeyChanged can read an
 * XML config row from a content provider, parse it and pass the result on; the static helpers
 * share no state.
 */
package com.sdk.oaps.core.router.local.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Slog;

import com.drarivio.shelper.intercept.config.InterceptConfig;
import com.drarivio.shelper.intercept.config.InterceptInfo;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.intercept.util.UrlMap;
import com.evlavia.launch.router.local.launcher.AppLauncher;
import com.sdk.oaps.RequestParser;
import com.sdk.oaps.core.router.remote.OapsHelper;
import com.sdk.router.core.result.model.ActionResult;
import com.sdk.router.params.IdParams;
import com.sdk.router.params.ParamsBase;
import com.sdk.router.params.SrcTsParams;
import com.sdk.stat.StatisticsReporter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JumpRouter {

    /**
     * Used only by getXmlFromProvider to reach the content resolver.
     */
    private Context context;
    /**
     * Receives the parsed config, or null, from onConfigKeyChanged; when null, nothing is parsed
     * or delivered.
     */
    private InterceptConfig callback;

    public JumpRouter (Context context, InterceptConfig callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * URL-encodes value.toString() as UTF-8, so a space becomes '+' and '&' becomes %26. A null
     * value gives "", and so does a failed encoding, because encode keeps its initial value.
     */
    private static String encodeParam (Object value) {
        String encode = "";
        if (value != null) {
            try {
                encode = URLEncoder.encode(value.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encode;
    }

    /**
     * Prepends the source marker to extra and encodes the whole string once, so it travels as a
     * single params value. An empty or null jumpFrom becomes "-1". Example: extra "&detailId=5"
     * with jumpFrom "" encodes "&jump_from_where=-1&detailId=5" to
     * "%26jump_from_where%3D-1%26detailId%3D5". Returns null if encoding fails, which callers
     * treat like an empty result.
     */
    private static String buildJumpParam (String extra, String jumpFrom) {
        String from;
        if (TextUtils.isEmpty(jumpFrom)) {
            from = "-1";
        } else {
            from = jumpFrom;
        }
        try {
            return URLEncoder.encode("&jump_from_where=" + from + extra, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String buildSchemeUrl(Map map) {
        RequestParser uri = RequestParser.create(map);
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(uri.getPath())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(uri.getScheme()).append("://").append(uri.getHost()).append(uri.getPath());
        Map params = uri.toMap();
        if (params.size() > 0) {
            stringBuilder.append("?");
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                // The first entry sits right after '?', and each later one gets '&'. Example:
                // params {a=1, b="x y"} give "?a=1&b=x+y", in the map's iteration order.
                if (stringBuilder.charAt(stringBuilder.length() - 1) != '?') {
                    stringBuilder.append("&");
                }
                stringBuilder.append((String) entry.getKey()).append("=").append(
                        encodeParam(entry.getValue()));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Reports a one-key map {total=1} through reportDataFlow.
     */
    public static void reportTotal (Context context) {
        HashMap hashMap = new HashMap();
        hashMap.put("total", "1");
        reportDataFlow(context, hashMap);
    }

    /**
     * Reports the market value under the startMarket key.
     */
    public static void reportStartMarket (Context context, String market) {
        HashMap hashMap = new HashMap();
        hashMap.put("startMarket", market);
        reportDataFlow(context, hashMap);
    }

    /**
     * Reports the package and type as two keys of one event.
     */
    public static void reportStartDownloader (Context context, String pkg, String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("startDownloader_pkg", pkg);
        hashMap.put("startDownloader_type", type);
        reportDataFlow(context, hashMap);
    }

    /**
     * Logs the map at debug level, then hands it to StatisticsReporter.report under a fixed event
     * id and event name shared by all three report methods.
     */
    private static void reportDataFlow (Context context, HashMap hashMap) {
        ColorLogger.debug("NearMeStatistics", String.valueOf(hashMap));
        StatisticsReporter.report(context, "2017101", "intercerpt_dataFlow", hashMap, false);
    }

    /**
     * Maps an OAPS path to a gamecenter host and jumps through AppLauncher.launchByUrl. Returns
     * false for unknown paths and when the encoded params are empty. For "/online/service" and
     * "/web" it always returns false.
     */
    public static boolean route (Context context, Map map) {
        // The path must be present, because each branch calls equals on it.
        ParamsBase base = ParamsBase.wrap(map);
        boolean jumped;
        if (base.getPath().equals("/home")) {
            // Main tab and the point and mall branches pass only the source, encoded by
            // buildJumpFrom.
            String params = buildJumpFrom(base.getJumpFrom());
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_maintab_page&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/dt")) {
            // The id goes into params as given, with no range check, so 0 or a negative id is also
            // sent.
            long detailId = IdParams.wrap(map).getId();
            String from = base.getJumpFrom();
            String params = "&detailId=" + String.valueOf(detailId);
            params = buildJumpParam(params, from);
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_gamedetail&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/giftbag")) {
            // The url value becomes "actCode=giftbag<ac>&actPage=GIFT_BAG_DETAIL#/actDetail"; for
            // example, ac 7 gives "actCode=giftbag7&actPage=GIFT_BAG_DETAIL#/actDetail".
            ActionResult act = ActionResult.wrap(map);
            int actCode = act.getAc();
            long detailId = act.getId();
            String actQuery = "actCode=giftbag" + actCode + "&actPage=GIFT_BAG_DETAIL";
            String url = "#/actDetail";
            url = actQuery + url;
            StringBuilder builder;
            String params;
            // Only a positive id selects the detail host and carries detailId. Otherwise only url
            // is sent, to the host without a related game. The url text is not encoded on its own,
            // so its inner '&' and '#' are escaped once, together with the rest of params.
            if (detailId > 0) {
                String from = base.getJumpFrom();
                // 80 is only the builder's starting capacity, not a length limit.
                builder = new StringBuilder(80);
                builder.append("&detailId=").append(String.valueOf(detailId));
                builder.append("&url=");
                params = buildJumpParam(builder.append(url).toString(), from);
                if (!TextUtils.isEmpty(params)) {
                    jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_gift_detail&params=" + params);
                } else {
                    jumped = false;
                }
                return jumped;
            }
            String from = base.getJumpFrom();
            builder = new StringBuilder();
            builder.append("&url=");
            params = buildJumpParam(builder.append(url).toString(), from);
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context,
                        "?&scheme=gamecenter&host=goto_gift_detail_without_related_game&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/active")) {
            // Same pattern as the gift bag branch, with the "activity" prefix and ACTIVITY_DETAIL
            // page. For example, ac 3 gives
            // "actCode=activity3&actPage=ACTIVITY_DETAIL#/actDetail".
            ActionResult act = ActionResult.wrap(map);
            int actCode = act.getAc();
            long detailId = act.getId();
            String actQuery = "actCode=activity" + actCode + "&actPage=ACTIVITY_DETAIL";
            String url = "#/actDetail";
            url = actQuery + url;
            StringBuilder builder;
            String params;
            if (detailId > 0) {
                String from = base.getJumpFrom();
                builder = new StringBuilder();
                builder.append("&detailId=");
                builder = builder.append(String.valueOf(detailId));
                builder = builder.append("&url=");
                params = buildJumpParam(builder.append(url).toString(), from);
                if (!TextUtils.isEmpty(params)) {
                    jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_active_detail&params=" + params);
                } else {
                    jumped = false;
                }
                return jumped;
            }
            String from = base.getJumpFrom();
            builder = new StringBuilder();
            builder.append("&url=");
            params = buildJumpParam(builder.append(url).toString(), from);
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context,
                        "?&scheme=gamecenter&host=goto_active_detail_without_related_game&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/topic")) {
            // Topic ids go to the special host with the same detailId and source params as the
            // detail branch.
            long detailId = IdParams.wrap(map).getId();
            String from = base.getJumpFrom();
            String params = "&detailId=" + String.valueOf(detailId);
            params = buildJumpParam(params, from);
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_special&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/strategy")) {
            IdParams strategy = IdParams.wrap(map);
            // The tab value is stored through the wrapper, but it is not part of the params string
            // built below, so the launch URL never carries it.
            strategy.put("tab", Integer.valueOf(1));
            long detailId = strategy.getId();
            String from = base.getJumpFrom();
            String params = "&detailId=" + String.valueOf(detailId);
            params = buildJumpParam(params, from);
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_strategy&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/point")) {
            // Earn-points screen; as with /home, only the encoded source is sent.
            String params = buildJumpFrom(base.getJumpFrom());
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_earn_nbean&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else if (base.getPath().equals("/mall")) {
            // Mall screen; as with /home, only the encoded source is sent.
            String params = buildJumpFrom(base.getJumpFrom());
            if (!TextUtils.isEmpty(params)) {
                jumped = AppLauncher.launchByUrl(context, "?&scheme=gamecenter&host=goto_duiba&params=" + params);
            } else {
                jumped = false;
            }
            return jumped;
        } else {
            // Any other path launches nothing.
            jumped = false;
            return jumped;
        }
    }

    /**
     * Returns the 16-byte MD5 digest of bytes. An unavailable algorithm surfaces as a
     * RuntimeException from getDigest.
     */
    public static byte[] md5 (byte[] bytes) {
        return getDigest("MD5").digest(bytes);
    }

    /**
     * Upload period defaults to 1 when the value is not set.
     */
    public static int getUploadPeriod (Context context) {
        // MODE_MULTI_PROCESS makes Android reload the file when values may have been written by
        // another process.
        return context.getSharedPreferences("traffic_protect_preference_file", Context.MODE_MULTI_PROCESS).getInt(
                "tracking_upload_period", 1);
    }

    /**
     * Returns 0 when the package is not installed or no PackageInfo comes back.
     */
    public static int getVersionCode (Context context, String packageName) {
        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            } else {
                versionCode = 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * Same encoding as encodeParam; used by the signed-query builders. Null or a failed encoding
     * gives "".
     */
    private static String encodeQueryValue (Object value) {
        String encode = "";
        if (value != null) {
            try {
                encode = URLEncoder.encode(value.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encode;
    }

    public static String buildContentUri (Map map) {
        RequestParser uri = RequestParser.create(map);
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(uri.getPath())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("content://").append(uri.getScheme() + "_" + uri.getHost()).append("/");
        Map params = uri.toMap();
        // The path and, next, the timestamp are written into the params map, so both fall inside
        // the signed string.
        ParamsBase.wrap(params).setPath(uri.getPath());
        addTimestamp(params);
        return stringBuilder.append(buildSecretQuery(params)).toString();
    }

    /**
     * Wraps the checked NoSuchAlgorithmException in an unchecked RuntimeException, so md5 needs no
     * throws clause.
     */
    private static MessageDigest getDigest (String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Reads "oaps_version" from the game center package metadata. The value may be stored as a
     * Number or as a String. If the value is missing or not positive, or the lookup or parse
     * fails, the version from AppLauncher.getLauncherVersion is used.
     */
    public static float getOapsVersion (Context context) {
        ApplicationInfo applicationInfo;
        // -1 marks "not found", so every failure path below falls through to the launcher lookup.
        float version = -1.0f;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo("com.nearme.gamecenter", PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey("oaps_version")) {
                Object obj = applicationInfo.metaData.get("oaps_version");
                if (obj != null) {
                    if (obj instanceof Number) {
                        version = ((Number) obj).floatValue();
                    } else {
                        // A string value is parsed with Float.valueOf. A bad number throws
                        // NumberFormatException, which the Throwable clause catches, leaving -1.
                        version = Float.valueOf(obj.toString()).floatValue();
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Written as !(version > 0) so that NaN, which Float.valueOf("NaN") yields, also falls
        // back, along with zero and negatives.
        if (!(version > 0.0f)) {
            version = AppLauncher.getLauncherVersion(context.getPackageManager(), "?&scheme=gamecenter");
        }
        return version;
    }

    /**
     * Same as buildJumpParam without extra: an empty jumpFrom encodes "&jump_from_where=-1" to
     * "%26jump_from_where%3D-1". Returns null on encoding failure.
     */
    private static String buildJumpFrom (String jumpFrom) {
        String from;
        if (TextUtils.isEmpty(jumpFrom)) {
            from = "-1";
        } else {
            from = jumpFrom;
        }
        try {
            return URLEncoder.encode("&jump_from_where=" + from, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same prefix and steps as buildContentUri, but the query comes from buildQueryParams, which
     * also appends path and tp after the signed part.
     */
    public static String buildPathUri (Map map) {
        RequestParser uri = RequestParser.create(map);
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(uri.getPath())) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("content://").append(uri.getScheme() + "_" + uri.getHost()).append("/");
        Map params = uri.toMap();
        ParamsBase.wrap(params).setPath(uri.getPath());
        addTimestamp(params);
        return stringBuilder.append(buildQueryParams(params)).toString();
    }

    /**
     * Reads ssoid from a settings file named after this app's package. Returns "0" when context is
     * null or the key is absent, and logs that case.
     */
    public static String getSsoid (Context context) {
        SharedPreferences sharedPreferences;
        if (context != null) {
            sharedPreferences = context.getSharedPreferences("nearme_setting_" + getPackageName(context), Context.MODE_PRIVATE);
        } else {
            sharedPreferences = null;
        }
        String ssoid = sharedPreferences != null ? sharedPreferences.getString("ssoid", "0") : "0";
        if (ssoid.equals("0")) {
            ColorLogger.info("NearMeStatistics", "ssoid not set.");
        }
        return ssoid;
    }

    /**
     * Queries UrlMap.romUpdateUri for rows whose filtername equals filterName, which is placed
     * between double quotes in the selection. Returns the xml column of the first row, or null
     * when the cursor is null or empty or any exception occurs.
     */
    private String getXmlFromProvider (String filterName) {
        String xml;
        Cursor cursor = null;
        ColorLogger.info("ColorRusManager",
                "getDataXmlFromProvider filterName = " + filterName);
        String[] projection = new String[]{"xml"};
        try {
            cursor = this.context.getContentResolver().query(UrlMap.romUpdateUri, projection,
                    "filtername=\"" + filterName + "\"", null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                xml = null;
            } else {
                int columnIndex = cursor.getColumnIndex("xml");
                // A new cursor sits before the first row, so it must move once before getString.
                cursor.moveToNext();
                xml = cursor.getString(columnIndex);
            }
            // Nulling the cursor after closing keeps the finally block from closing it a second
            // time.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return xml;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets ts to the current time in milliseconds as a decimal string. The map passed in is
     * changed, and the same map is returned.
     */
    public static Map addTimestamp (Map map) {
        SrcTsParams.wrap(map).setTs(String.valueOf(System.currentTimeMillis()));
        return map;
    }

    /**
     * Asks PackageManager for this app's own package info. Returns "0" on any exception, which is
     * logged.
     */
    public static String getPackageName (Context context) {
        String packageName = "0";
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            ColorLogger.wtf("NearMeStatistics", e);
        }
        return packageName;
    }

    /**
     * Copies each entry into a JSONObject; a null or empty map gives {}. A non-String key or a
     * failing put throws inside the try, so the object keeps only the entries copied before that.
     */
    public static JSONObject toJson (Map map) {
        JSONObject json = new JSONObject();
        if (!(map == null || map.isEmpty())) {
            try {
                for (String key : (Set<String>) map.keySet()) {
                    json.put(key, map.get(key));
                }
            } catch (Exception e) {
                ColorLogger.wtf("NearMeStatistics", e);
            }
        }
        return json;
    }

    /**
     * Loads this app's display label through its ApplicationInfo; any exception leaves "0".
     */
    public static String getAppLabel (Context context) {
        String label = "0";
        try {
            PackageManager packageManager = context.getPackageManager();
            label = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(
                    packageManager).toString();
        } catch (Exception e) {
            ColorLogger.wtf("NearMeStatistics", e);
        }
        return label;
    }

    /**
     * Builds three parts from the non-empty entries. The query part holds every key but enterId.
     * enterId forms its own "?&enterId=" part. path and tp are copied again into a tail part, so
     * they appear both inside and after the signed text. The secret value is used as the signing
     * key and also stays in the query. Result: sign(secret, query) + enterId part + tail.
     */
    private static String buildQueryParams (Map map) {
        StringBuffer result = new StringBuffer("");
        StringBuffer enterIdPart = new StringBuffer("");
        StringBuffer pathPart = new StringBuffer("");
        StringBuffer queryPart = new StringBuffer("");
        if (map != null && map.size() > 0) {
            String secret = null;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                // Entries whose value is null or whose toString() is empty are dropped from every
                // part.
                if (!(entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString()))) {
                    if ("secret".equals(entry.getKey())) {
                        String value;
                        if (entry.getValue() != null) {
                            value = entry.getValue().toString();
                        } else {
                            value = null;
                        }
                        secret = value;
                    }
                    if ("path".equals(entry.getKey()) || "tp".equals(entry.getKey())) {
                        pathPart.append("&").append(
                                entry.getKey()).append("=").append(
                                encodeQueryValue(entry.getValue().toString()));
                    }
                    if ("enterId".equals(entry.getKey())) {
                        enterIdPart.append(
                                "?&" + entry.getKey() + "=" + encodeQueryValue(
                                        entry.getValue().toString()));
                    } else {
                        // Puts '&' before each query entry after the first.
                        if (!TextUtils.isEmpty(queryPart) && queryPart.charAt(
                                queryPart.length() - 1) != '?') {
                            queryPart.append("&");
                        }
                        queryPart.append(
                                entry.getKey() + "=" + encodeQueryValue(
                                        entry.getValue().toString()));
                    }
                }
            }
            // When every entry lands outside the query part, the result is "", even if enterId was
            // present. Example: {path="/dt", id="5", enterId="9"} give query "path=%2Fdt&id=5" (in
            // map order), then sign(null, that) + "?&enterId=9" + "&path=%2Fdt".
            if (!TextUtils.isEmpty(queryPart)) {
                result.append(
                        OapsHelper.sign(secret, queryPart.toString())).append(
                        enterIdPart).append(pathPart);
            }
        }
        return result.toString();
    }

    /**
     * Returns the installed versionName, or "0" when it is null or the lookup fails.
     */
    public static String getVersionName (Context context) {
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null && packageInfo.versionName != null) {
                versionName = packageInfo.versionName;
                ColorLogger.debug("NearMeStatistics", "versionName=" + versionName);
            }
        } catch (Exception e) {
            ColorLogger.wtf("NearMeStatistics", e);
        }
        return versionName;
    }

    /**
     * Same rules as buildQueryParams, without the path and tp tail: null or empty values are
     * skipped, enterId stays outside the signed text, and secret is the key. An empty query part
     * gives "".
     */
    private static String buildSecretQuery (Map map) {
        StringBuffer result = new StringBuffer("");
        StringBuffer enterIdPart = new StringBuffer("");
        StringBuffer queryPart = new StringBuffer("");
        if (map != null && map.size() > 0) {
            String secret = null;
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                if (!(entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString()))) {
                    String value;
                    if ("secret".equals(entry.getKey())) {
                        if (entry.getValue() != null) {
                            value = entry.getValue().toString();
                        } else {
                            value = null;
                        }
                        secret = value;
                    }
                    if ("enterId".equals(entry.getKey())) {
                        enterIdPart.append(
                                "?&" + entry.getKey() + "=" + encodeQueryValue(
                                        entry.getValue().toString()));
                    } else {
                        if (!TextUtils.isEmpty(queryPart) && queryPart.charAt(
                                queryPart.length() - 1) != '?') {
                            queryPart.append("&");
                        }
                        queryPart.append(
                                entry.getKey() + "=" + encodeQueryValue(
                                        entry.getValue().toString()));
                    }
                }
            }
            if (!TextUtils.isEmpty(queryPart)) {
                result.append(
                        OapsHelper.sign(secret, queryPart.toString())).append(enterIdPart);
            }
        }
        return result.toString();
    }

    /**
     * Reads the integer AppCode from this app's manifest metadata. getInt returns 0 when the key
     * is absent, which is logged. Any exception, such as missing metadata, also leaves 0.
     */
    public static int getAppCode (Context context) {
        String packageName = getPackageName(context);
        int appCode = 0;
        try {
            appCode = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getInt("AppCode");
            if (appCode == 0) {
                ColorLogger.info("NearMeStatistics",
                        "AppCode not set. please read the document of NearMeStatistics SDK.");
            }
        } catch (Exception e) {
            ColorLogger.wtf("NearMeStatistics", e);
        }
        return appCode;
    }

    /**
     * Callback called when configs is changed
     */
    public void onConfigKeyChanged (String keyName) {
        // Only this config key is handled; other key names are ignored.
        if ("sys_traffic_protecter_config_list".equals(keyName)) {
            String xml = this.getXmlFromProvider(keyName);
            ColorLogger.info("ColorRusManager", "parseXmlFromString");
            InterceptInfo configs = null;
            // configs stays null when the provider has no XML, so the callback then receives null
            // in place of a parsed config.
            if (xml != null && callback != null) {
                configs = InterceptConfig.parseConfig(xml);
                Slog.i("ColorRusManager", "info = " + configs.toString());
            }
            if (callback != null) {
                callback.updateConfig(configs);
            }
        }
    }
}
