/*
 * Asks a region-specific server whether a pending package should be redirected, and turns the JSON
 * reply into a QueryResponse. queryPackage stores the listener and posts a QueryRunnable to the
 * handler from ThreadUtil. That runnable calls resolveServerUrl, requestServer and parseResponse
 * in that order. requestServer sends a signed GET with device and locale headers and stores its
 * elapsed time in queryElapseTime, which parseResponse copies into the response, so the two must
 * run in sequence on the same instance. The listener sits in one shared field, so a later
 * queryPackage replaces the listener of a query still running.
 */
package com.drarivio.shelper.intercept.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.drarivio.shelper.accessibility.Md5Util;
import com.drarivio.shelper.intercept.PendingPkgInfo;
import com.drarivio.shelper.intercept.QueryResponse;
import com.drarivio.shelper.intercept.ResponseListener;
import com.drarivio.shelper.intercept.config.InterceptConfig;
import com.drarivio.shelper.intercept.config.InterceptInfo;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.intercept.util.ThreadUtil;
import com.drarivio.shelper.intercept.util.UrlMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetManager {
    static final String TAG = "ColortNetManager";
    private static final String SERVER_URL_PATH = "/security/app-redirect/gp";
    private static final String SERVER_KEY = "YOUR_APP_KEY";
    private static final String ENCRYPTION_KEY = "YOUR_SIGN_SECRET";
    private static final String CHANNEL_ID = "2105";
    /**
     * Default connect and read timeout in milliseconds; a non-zero timeout from the config
     * overrides it.
     */
    private static final int HTTP_TIMEOUT = 1000;

    private Context context;
    private InterceptConfig configProvider;
    private Handler handler;

    /**
     * Read by QueryRunnable when a query finishes, not when it was posted.
     */
    ResponseListener resultListener;
    /**
     * Milliseconds spent in the latest requestServer call; QueryRunnable resets it to 0 before
     * each query.
     */
    int queryElapseTime;

    public NetManager(Context context, InterceptConfig provider) {
        this.context = context;
        this.configProvider = provider;
        this.handler = ThreadUtil.getHandler();
    }

    /**
     * Empty or null text and malformed JSON give -4, a redirect value other than 1 gives -1, and
     * redirect 1 with all four fields gives 0. A missing field throws JSONException and also gives
     * -4. For example, {"redirect":1,"pkg":"a"} yields -4 even though pkgName was already set.
     */
    final QueryResponse parseResponse(String jsonStr) {
        QueryResponse info = new QueryResponse();
        if (TextUtils.isEmpty(jsonStr)) {
            ColorLogger.info(TAG, "parseJsonStr Empty");
            info.resultCode = -4;
            info.queryTime = queryElapseTime;
            return info;
        }

        try {
            ColorLogger.info(TAG, "parseJsonStr jsonStr = " + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (1 == jsonObject.getInt("redirect")) {
                info.pkgName = jsonObject.get("pkg").toString();
                info.labelName = jsonObject.get("appName").toString();
                info.versionName = jsonObject.get("versionName").toString();
                info.versionCode = jsonObject.get("versionCode").toString();
                info.resultCode = 0;
            } else {
                info.resultCode = -1;
            }
        } catch (JSONException e) {
            info.resultCode = -4;
            e.printStackTrace();
            ColorLogger.info(TAG, "JSONException e=" + e);
        } finally {
            // The finally block copies the elapsed time on every parsed path, including the
            // exception path.
            info.queryTime = queryElapseTime;
        }
        return info;
    }

    /**
     * Returns null only for a null or empty URL. A non-200 status or any exception returns an
     * empty string, which parseResponse turns into -4. Body lines are joined without separators.
     */
    final String requestServer(String serverUrl, String querys, String plain) {
        String result = "";
        long startTime = System.currentTimeMillis();

        if (serverUrl == null || serverUrl.isEmpty()) {
            ColorLogger.error(TAG, "connectServerForResult empty url");
            return null;
        }

        HttpURLConnection conn = null;
        try {
            // querys is appended unchanged, so its values must already be valid in a URL.
            URL url = new URL(serverUrl + SERVER_URL_PATH + "?" + querys);
            // HTTPS uses the platform's default certificate and hostname checks
            conn = (HttpURLConnection) url.openConnection();

            // The same timestamp string goes into the signature and the t header.
            String t = String.valueOf(System.currentTimeMillis());
            int httpTimeout = HTTP_TIMEOUT;
            if (configProvider != null) {
                InterceptInfo config = configProvider.getConfig();
                if (config != null && config.getHttpTimeout() != 0) {
                    httpTimeout = config.getHttpTimeout();
                }
            }

            String deviceId = getDeviceIdSuffix();
            // the signed text is followed by its own length
            String signSource = SERVER_KEY + ENCRYPTION_KEY + t + SERVER_URL_PATH + plain;
            // For example, if signSource is 50 characters long, the MD5 input is signSource
            // followed by "50".
            String sign = Md5Util.md5(signSource + signSource.length(), "UTF-8");
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(httpTimeout);
            conn.setReadTimeout(httpTimeout);
            conn.setRequestProperty("oak", SERVER_KEY);
            conn.setRequestProperty("sign", sign);
            conn.setRequestProperty("t", t);
            conn.setRequestProperty("ch", CHANNEL_ID);
            // Header values are percent-encoded with Uri.encode, except the id header, which is
            // already Base64 and is sent unchanged.
            conn.setRequestProperty("region", Uri.encode(getRegion(), "UTF-8"));
            conn.setRequestProperty("lang", Uri.encode(getLanguage(), "UTF-8"));
            conn.setRequestProperty("mobile", Uri.encode(Build.MODEL, "UTF-8"));
            conn.setRequestProperty("android", Uri.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8"));
            conn.setRequestProperty("os", Uri.encode(getRomVersion(), "UTF-8"));
            conn.setRequestProperty("id", deviceId);

            ColorLogger.info(TAG, "connServer url= " + url + "  httpTimeout = " + httpTimeout);
            ColorLogger.info(TAG, "header = { oak = " + SERVER_KEY + " sign = " + sign + " ch = " + CHANNEL_ID + " t = "
                    + t + " region = " + getRegion() + " lang = " + getLanguage() + " mobile = " + android.os.Build.MODEL
                    + " android = " + android.os.Build.VERSION.SDK_INT + " os = " + getRomVersion() + " id = " + deviceId);

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                ColorLogger.info(TAG, "responseCode HTTP_OK");
                String line;
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), Charset.forName("UTF-8")));
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
                bufferedReader.close();
            } else {
                result = "";
                ColorLogger.info(TAG, "status code=" + conn.getResponseCode() + " " + conn.getResponseMessage() + ",header:"
                        + conn.getHeaderFields().toString());
            }
        } catch (MalformedURLException e) {
            ColorLogger.info(TAG, "MalformedURLException error:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            ColorLogger.info(TAG, "IOException error:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            ColorLogger.info(TAG, "other error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The time is set in finally, so failed and timed-out requests still report how long
            // they took. The early return for an empty URL happens before the try and leaves the
            // value unchanged.
            queryElapseTime = (int) (System.currentTimeMillis() - startTime);
            ColorLogger.info(TAG, "mQueryElapseTime = " + queryElapseTime);
        }
        return result;
    }

    /**
     * Starts from the built-in UrlMap entry for the region and lets a non-null config domain for
     * that region override it. With neither, it returns null, and requestServer then returns null.
     */
    final String resolveServerUrl() {
        String result = null;
        String region = getRegion();

        result = (String) UrlMap.countryDomains.get(region);
        if (configProvider != null) {
            InterceptInfo config = configProvider.getConfig();
            if (config != null) {
                String tmp = config.findDomainUrl(region);
                if (tmp != null) {
                    result = tmp;
                }
            }
        }
        ColorLogger.info(TAG, "getUrlFromConfig region : " + region + " url : " + result);
        return result;
    }

    /**
     * Falls back to "0" when the property is absent or reading it throws.
     */
    private static String getRomVersion() {
        String rom = "0";
        try {
            rom = SystemProperties.get("ro.build.version.opporom", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rom;
    }

    /**
     * Sends only the last four characters of the IMEI, Base64-encoded; for example, a suffix 1234
     * becomes MTIzNA==. A null IMEI, an IMEI shorter than four characters (which throws
     * StringIndexOutOfBoundsException) or any other exception leaves the id empty.
     */
    private String getDeviceIdSuffix() {
        String deviceId = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            String imei = telephonyManager.getImei();
            if (imei != null) {
                String suffix = imei.substring(imei.length() - 4);
                if (suffix != null) {
                    deviceId = new String(Base64.encode(suffix.getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ColorLogger.info(TAG, "getImei exception");
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * The fallback "0" is then looked up in UrlMap and the config like any other region key.
     */
    private static String getRegion() {
        String region = "0";
        try {
            region = SystemProperties.get("persist.sys.oppo.region", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return region;
    }

    /**
     * Returns an empty string when no locale can be read, which gives an empty lang header.
     */
    private String getLanguage() {
        String lang = "";
        if (context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {

            Locale locale = context.getResources().getConfiguration().locale;
            if (locale != null) {
                lang = locale.getLanguage();
            }
        }
        return lang;
    }

    public final String getServerUrl() {
        return resolveServerUrl();
    }

    /**
     * With no handler nothing is posted, so the stored listener is never called for this query.
     */
    public final void queryPackage(PendingPkgInfo info, ResponseListener l) {
        ColorLogger.info(TAG, "queryPkgFromServer queryInfo = " + info);
        resultListener = l;
        if (handler != null) {
            handler.post(new QueryRunnable(this, info));
        }
    }
}
