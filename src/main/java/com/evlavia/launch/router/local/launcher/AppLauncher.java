/*
 * Launches other installed apps, either from a manifest map or from a query-style URL, and also
 * holds helpers for string encoding and for reporting intercept statistics. launch and canLaunch
 * read the manifest host through RequestParser and hand off to the LaunchStrategy that strategyFor
 * picks. launchByUrl and getLauncherVersion instead parse the URL with parseQuery. They then
 * resolve an intent that buildIntent makes from the fixed launch action and MIME type. Only
 * reportFlowIntercept uses the instance context; every other member is static and takes its
 * context or PackageManager as an argument.
 */
package com.evlavia.launch.router.local.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.oaps.RequestParser;
import com.evlavia.launch.router.local.common.Encryptor;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.evlavia.launch.router.local.common.util.codec.Codec;
import com.sdk.stat.StatisticsReporter;
import com.drarivio.shelper.intercept.DcsReportInfo;
import com.drarivio.shelper.intercept.util.ColorLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppLauncher {

    /**
     * Read only by reportFlowIntercept, as the context handed to StatisticsReporter.
     */
    private Context context;

    public AppLauncher(Context context){
        this.context = context;
    }

    private static final String LAUNCH_ACTION = "com.oppo.main.ACTION_LAUNCH";
    private static final String LAUNCH_TYPE = "oppo/launch";

    /**
     * 查询当前应用所拉起app的版本号
     */
    public static float getLauncherVersion(PackageManager pm,String url) {
        // parseQuery returns null when the URL has no '?', so such a URL yields -1 here.
        Map<String,String> data = parseQuery(url);
        if (data == null)
            return -1;
        String schema = data.get("scheme");
        // The scheme alone, with "://" appended, is the intent data, so any activity that
        // registers that scheme with the launch action and type matches.
        List<ResolveInfo> apps = pm.queryIntentActivities(
                buildIntent(LAUNCH_ACTION, null, schema+"://", LAUNCH_TYPE, null),
                PackageManager.GET_META_DATA | PackageManager.GET_INTENT_FILTERS);
        if (apps == null || apps.size() <= 0)
            return -1;
        // Only the first match that carries meta-data is read, and its float under
        // gcsdk_launcher_version is returned, or -1 if that key is absent; later matches are
        // ignored.
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo == null || ri.activityInfo.metaData == null) {
                continue;
            } else {
                return ri.activityInfo.metaData.getFloat("gcsdk_launcher_version", -1);
            }
        }
        return -1;
    }

    private static int toInt(String s, int defValue) {
        // Empty, null or unparseable input returns 0, so " 3 " gives 3 and "x" gives 0.
        int ret = 0;
        if (! TextUtils.isEmpty(s))
            try {
                ret = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {}
        return ret;
    }

    private static Intent buildIntent(String action, String category, String data, String type, String pkg)
    {
        Intent ret = new Intent();
        if (! TextUtils.isEmpty(action))
            ret.setAction(action);
        if (! TextUtils.isEmpty(category))
            ret.addCategory(category);
        // On Intent, setData and setType each clear the other, so when both are given they must be
        // set together; the else branch sets at most one of them.
        if (! TextUtils.isEmpty(data) && ! TextUtils.isEmpty(type))
            ret.setDataAndType(Uri.parse(data), type);
        else
        {
            if (! TextUtils.isEmpty(data))
                ret.setData(Uri.parse(data));
            if (! TextUtils.isEmpty(type))
                ret.setType(type);
        }
        if (! TextUtils.isEmpty(pkg))
            ret.setPackage(pkg);
        return ret;
    }

    public static String encrypt(String data) {
        if (data == null) {
            return null;
        }
        // The UTF-8 bytes are encrypted by Encryptor under a key that is the MD5 of the MD5 of a
        // fixed string, then passed through Codec.encode. A null Codec result gives "" rather than
        // null.
        byte[] result = Codec.encode(new Encryptor().encrypt(toUtf8Bytes(data),
                JumpRouter.md5(JumpRouter.md5("ENCRYPT_KEY_PLACEHOLDER".getBytes()))));
        return result == null ? "" : bytesToString(result,0,result.length);
    }

    /**
     * Encrypts with the provider's default AES mode and padding, using the raw key bytes, which
     * must be 16, 24 or 32 long. Any failure is printed and yields null; success returns uppercase
     * hex.
     */
    public static String aesEncryptHex(String key, String src)
    {
        try {
            byte[] keyData = key.getBytes();
            byte[]srcData = src.getBytes();
            SecretKeySpec k = new SecretKeySpec(keyData, "AES");

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, k);

            return toHex(cipher.doFinal(srcData));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String toHex(byte[] data)
    {
        if (data == null)
            return "";
        StringBuffer buffer = new StringBuffer(data.length * 2);
        // Each byte becomes two digits, high nibble first; masking after the shift keeps negative
        // bytes in range, so -1 gives "FF".
        for (int i = 0; i < data.length; i++)
            buffer.append(HEX.charAt((data[i] >> 4) & 0xF)).append(HEX.charAt((data[i]) & 0xF));
        return buffer.toString();
    }

    private static final String bytesToString(byte[] data,int offset,int len) {
        String ret = "";
        try {
            // A null array gives an empty string.
            ret = data == null ? "" : new String (data, 0, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return ret ;
    }

    public static boolean startIntent(Context context, Intent intent)
    {
        try {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            // setFlags replaces any flags already on the intent. If startActivity throws, for
            // example because no activity matches, the exception is printed and the method returns
            // false.
            if (! (context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据URL地址拉起app
     */
    public static boolean launchByUrl(Context context,String url) {
        PackageManager pm;
        boolean ret = false;
        // A cheap check that the three key names appear somewhere in the URL before it is parsed.
        if (!TextUtils.isEmpty(url)
                && (url.contains("scheme") && (url.contains("host") && (url.contains("params"))))) {

            Map<String, String> data = parseQuery(url);
            String newUrl = null;
            if (data == null) {
                newUrl = null;
            } else {
                final String scheme = data.get("scheme");
                final String host = data.get("host");
                final String params = data.get("params");
                // params may be empty, but the key must be present. gb, when present and numeric,
                // becomes the back type; otherwise the back type is 0.
                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)
                        && data.containsKey("params")) {
                    int backType = data.containsKey("gb") ? toInt(data
                            .get("gb"), 0) : 0;

                    StringBuilder sb = new StringBuilder();

                    sb.append(scheme).append("://").append(host).append("?")
                            .append("params").append("=").append(params)
                            .append("&").append("gb").append("=")
                            .append(backType);

                    newUrl = sb.toString();
                }
            }
            pm = context.getPackageManager();
            Intent intent = buildIntent(LAUNCH_ACTION, null, newUrl, LAUNCH_TYPE, null);
            // The intent starts only if newUrl was built and some activity resolves it; a missing
            // scheme or host, or no handler, returns false.
            if (! TextUtils.isEmpty(newUrl) && pm != null) {
                List<ResolveInfo> apps = pm.queryIntentActivities(intent,
                        PackageManager.GET_INTENT_FILTERS);
                if (apps != null && apps.size() > 0) {
                    ret = startIntent(context, intent);
                }
            }
        }
        return ret;
    }


    public static boolean launch(Context context,Map manifest) {
        // A host of "mk", "gc" or anything else chooses the strategy whose open does the launch.
        String type = RequestParser.create(manifest).getHost();
        return strategyFor(type).open(context, manifest);
    }



    private static Map parseQuery(String query) {
        //resolve queryUrl
        int queryStart = query.indexOf("?");
        if (queryStart == -1)
            return null;
        int nextPairStart = 0;
        String paramsStr = query.substring(queryStart + 1);
        Map result = new HashMap();
        if (paramsStr != null && paramsStr.length() > 0) {
            do {
                //resolve per params
                int first = nextPairStart;
                // When no '&' is left, indexOf gives -1, which makes this 0; that marks the final
                // pair and ends the loop.
                nextPairStart = paramsStr.indexOf("&", first) + 1;
                String pairStr = null;
                if (nextPairStart > 0) {
                    pairStr = paramsStr.substring(first,nextPairStart - 1);
                } else {
                    pairStr = paramsStr.substring(first);
                }
                if (pairStr != null) {
                    String[] pair = pairStr.split("=", 2);
                    if (pair != null && pair.length > 0) {
                        String key = pair[0];
                        String value="";
                        if(pair.length==1){
                            value="";
                        }else{
                            value=pair[1];
                        }
                        //trim
                        if (key != null) {
                            key = key.trim();
                        }
                        if (value == null) {
                            value = "";
                        } else {
                            value = value.trim();
                        }
                        result.put(key, value);
                    }
                }
            } while (nextPairStart > 0);
        }
        return result;
    }

    private static final String HEX = "0123456789ABCDEF";

    public void reportFlowIntercept(DcsReportInfo info) {
        // Sends one flow_protection_intercept event with the info's three package names, the user
        // choice and the query time; a null info sends nothing.
        if (null == info) {
            return;
        } else {
            ColorLogger.info("ColorStatistic", "reportDcs info = " + info.toString());
            final String sourcePkg = info.sourcePkg;
            final String targetPkg = info.targetPkg;
            final String pendingPkg = info.pendingPkg;
            final String userChoice = info.userChoice;
            final String queryTime = String.valueOf(info.queryTime);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("source_pkg", sourcePkg);
            hashMap.put("target_pkg", targetPkg);
            hashMap.put("pending_pkg", pendingPkg);
            hashMap.put("user_choice", userChoice);
            hashMap.put("query_time", queryTime);
            StatisticsReporter.report(context, "2017101",
                    "flow_protection_intercept", hashMap, false);
        }

    }

    /**
     * 判断应用是否能被拉起
     */
    public static boolean canLaunch(Context context,Map manifest){
        // Uses the same host-based strategy choice as launch, but only asks whether the target can
        // be opened.
        String type = RequestParser.create(manifest).getHost();
        return strategyFor(type).query(context, manifest);
    }

    private static byte[] toUtf8Bytes(String s) {
        byte[] ret = null;
        // A null string becomes an empty array.
        if (s == null) {
            return new byte[0];
        }
        try {
            ret = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            try {
                // modified UTF-8 with the two-byte length prefix stripped
                ByteArrayOutputStream encoded = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(encoded);
                // writeUTF throws UTFDataFormatException when the encoded form exceeds 65535
                // bytes, which falls to the catch below and yields an empty array.
                out.writeUTF(s);
                byte[] temp = encoded.toByteArray();
                encoded.close();
                out.close();
                ret = new byte[temp.length - 2];
                System.arraycopy(temp, 2, ret, 0, ret.length);
            } catch (IOException writeError) {
                ret = new byte[0];
            }
        }
        return ret;
    }

    private static LaunchStrategy strategyFor(String type){
        // Any other host, null included, uses DefaultLauncher; a new strategy instance is made on
        // each call.
        if ("mk".equals(type)) {
            return new MarketLauncher();
        } else if ("gc".equals(type)) {
            return new GcLauncher();
        } else {
            return new DefaultLauncher();
        }
    }

}
