/*
 * Talks to a content provider through URIs built by JumpRouter from parameters merged with static
 * credentials and a fixed version. insert registers a CallbackObserver on the URI and then
 * inserts, so the answer arrives when the provider notifies a change there; if that fails, the
 * listener instead gets a one-row cursor with code -9 for an unknown URL or -4 otherwise.
 * checkAccess queries a /support URI synchronously and needs code 1 in the first row, or decides
 * from local version tables when no cursor comes back. Conversion helpers move data between
 * cursors, lists and maps, defaulting to code -8.
 */
package com.sdk.oaps.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.oaps.RequestParser;
import com.evlavia.launch.router.legacy.LegacyLauncher;
import com.sdk.oaps.provider.callback.DefaultResultListener;
import com.sdk.oaps.provider.callback.ProviderOptions;
import com.sdk.oaps.provider.callback.ResultDispatcher;
import com.sdk.oaps.provider.callback.ResultListener;
import com.sdk.router.params.EmptyParams;
import com.sdk.router.params.ParamsBase;
import com.sdk.router.params.Response;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderClient {

    /*
        存放与oaps通信的secret
     */
    private static String appSecret = null;

    /*
        存放与oaps通信的id
     */
    private static String enterId = null;

    /**
     * Request state read only by insertDefault; options serves as the result listener and is null
     * when built by ProviderClientBuilder.
     */
    private Context context;
    private Map params;
    private ProviderOptions options;

    ProviderClient(Context context, Map params, ProviderOptions options) {
        this.context = context;
        this.params = params;
        this.options = options;
    }

    /**
     * Returns null when the query throws, so CallbackObserver can hand a null cursor to its
     * listener.
     */
    protected static Cursor queryProvider(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return cursor;
    }

    /**
     * Builds a single-row cursor from a map, keeping only Integer, Float, String and byte[]
     * values; Long, Double, Boolean and null entries are dropped, so {a=1, b=2L, c="x"} gives
     * columns a and c. Column order follows the map's iteration order.
     */
    public static MatrixCursor toCursor(Map map) {
        List columnNames = new ArrayList<>();
        List columnValues = new ArrayList<>();
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            if (value != null && (
                    value instanceof Integer ||
                    value instanceof Float ||
                    value instanceof String ||
                    value instanceof byte[]
            )) {
                columnNames.add(entry.getKey());
                columnValues.add(entry.getValue());
            }
        }
        MatrixCursor cursor = new MatrixCursor((String[]) columnNames.toArray(new String[columnNames.size()]));
        cursor.addRow(columnValues.toArray(new Object[columnValues.size()]));
        return cursor;
    }

    public static ProviderClientBuilder builder() {
        return new ProviderClientBuilder();
    }

    /**
     * Starts from a code -8 "remote no support" result, so a null or empty cursor still yields
     * that default; entries from the first row are copied over it, and the cursor is closed in
     * every case.
     */
    public static Map cursorToMap(Cursor cursor) {
        Map dataMap = new HashMap<>();
        Response.wrap(dataMap).setCode(-8).setContent("error: remote no support");
        try {
            List data = cursorToList(cursor);
            if (data != null && data.size() > 0) {
                Map map = (Map) data.get(0);
                if (map != null && !map.isEmpty()) {
                    dataMap.putAll(map);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
            if (cursor != null) {
                try {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Throwable closeError) {
                    closeError.printStackTrace();
                }
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Throwable closeError) {
                closeError.printStackTrace();
            }
        }
        return dataMap;
    }

    /**
     * Same default-then-first-row merge as cursorToMap, for rows already read; later rows are
     * ignored.
     */
    public static Map listToMap(List list) {
        Map dataMap = new HashMap<>();
        Response.wrap(dataMap).setCode(-8).setContent("error: remote no support");
        if ((list != null) && (list.size() > 0)) {
            Map map = (Map)list.get(0);
            if ((map != null) && (!(map.isEmpty()))) {
                dataMap.putAll(map);
            }
        }
        return dataMap;
    }

    /*
        根据params访问provider，结果通过observer回调给listener
    */
    public static void insert(Context context, Map params, ResultListener listener, ContentValues contentValues) {
        // Without a listener, results still go to a default one so the dispatcher always has a
        // target.
        if (listener == null) {
            listener = new DefaultResultListener();
        }

        // 包装一层回调
        listener = new ResultDispatcher(context, listener);

        CallbackObserver observer = null;
        try {
            // 构建URI
            Map urlParams = buildParams(params);
            Uri url = Uri.parse(JumpRouter.buildContentUri(urlParams));
            observer = new CallbackObserver(context, urlParams, listener, url);
            // Registered before the insert so a change the provider reports during the insert is
            // not missed; false limits notifications to this exact URI, not its descendants.
            context.getContentResolver().registerContentObserver(url, false, observer);
            // 访问provider
            context.getContentResolver().insert(url, contentValues);
        } catch (Throwable e) {
            e.printStackTrace();
            // No change will come for a failed insert, so its observer goes.
            if (observer != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
            Map resultMap = new HashMap();
            // URL无法识别时返回-9，其他错误返回-4
            if (e instanceof IllegalArgumentException && e.getMessage() != null
                    && e.getMessage().toLowerCase().contains("Unknown URL".toLowerCase())) {
                Response.wrap(resultMap).setCode(-9).setContent("error: unknown url");
            } else {
                Response.wrap(resultMap).setCode(-4).setContent("error: fail access provider");
            }

            // The error path reports the caller's original params, while the observer reports
            // urlParams with version and any credentials added.
            listener.onResult(params, toCursor(resultMap));
        }
    }

    /**
     * 让sdk内部设置secret, 用于sdk的future request
     * @param secret 客户端的秘钥
     * @param id 客户端的id
     */
    public static void setAppCredentials(String secret, String id) {
        // Stored statically for the whole process; buildParams adds them only when both are
        // non-empty.
        ProviderClient.appSecret = secret;
        ProviderClient.enterId = id;
    }

    /**
     * 检查是否支持指定Host和Path的协议
     * @param context 上下文
     * @param host 客户端访问的协议的Host
     * @param path 客户端访问的协议的Path
     * @return true:支持： false:不支持
     */
    public static boolean checkAccess(Context context, String host, String path) {
        HashMap params = new HashMap<>();
        // For example checkAccess(ctx, "gc", "/vip") builds {scheme=oaps, host=gc, path=/vip}.
        RequestParser.create(params).setScheme("oaps").setHost(host).setPath(path);
        return hasAccess(context, params);
    }

    private static boolean hasAccess(Context context, Map params) {

        String host = RequestParser.create(params).getHost();
        String path = RequestParser.create(params).getPath();

        Map paramsSync = new HashMap<>();
        // Works on a copy so the caller's map keeps its path; the requested path moves to tp and
        // path becomes /support, so the /vip example queries /support with tp=/vip.
        paramsSync.putAll(params);
        ((ParamsBase) EmptyParams.wrap(paramsSync).put("tp", path)).setScheme("oaps").setHost(host).setPath("/support");
        Uri uri = Uri.parse(JumpRouter.buildPathUri(buildParams(paramsSync)));
        // 优先使用同步访问
        Cursor cursor = queryProviderQuietly(context, uri);

        if (null != cursor) {
            try {
                List data = cursorToList(cursor);
                // Closed here and again in finally; the isClosed check in closeQuietly makes the
                // second close do nothing.
                closeQuietly(cursor);
                Map dataMap = listToMap(data);
                // Only a code of exactly 1 means supported; a reply without a code keeps the -8
                // default and returns false.
                return (1 == Response.wrap(dataMap).getCode());
            } catch (Exception ex) {
                return false;
            } finally {
                closeQuietly(cursor);
            }

        } else {
            // 查询失败时在本地判断：
            // 1，检查一下oaps的版本号
            // 2，将path参数进行判断，看是否在支持范围内
            boolean result = false;
            // The local fallback is cumulative by version: above 0 allows /home, from 2.0 adds the
            // 2.0 list, from 2.1 adds /forum/posts/dt. With version 2.0, /forum/posts/dt gives
            // false; with 2.1 it gives true.
            if ("gc".equals(host)) {

                // 版本号大于0时支持/home
                String[] support_2_0 = new String[] {"/vip", "/dt", "/order/dt", "/topic", "/cardstyle", "/web"};
                String[] support_2_1 = new String[] {"/forum/posts/dt"};

                if (JumpRouter.getOapsVersion(context) > 0.0F && "/home".equals(path)) {
                    result = true;
                }

                if (JumpRouter.getOapsVersion(context) >= 2.0F) {
                    for (int i = 0; i < support_2_0.length; ++i) {
                        if (support_2_0[i].equals(path)) {
                            result = true;
                            break;
                        }
                    }
                }

                if (JumpRouter.getOapsVersion(context) >= 2.1F) {
                    for (int i = 0; i < support_2_1.length; ++i) {
                        if (support_2_1[i].equals(path)) {
                            result = true;
                            break;
                        }
                    }
                }
            } else if ("mk".equals(host)) {
                // Any host other than gc or mk is reported unsupported.
                result = LegacyLauncher.isPathSupported(context, path);
            }

            return result;
        }
    }

    /**
     * Same query as queryProvider, returning null on failure; hasAccess treats null as the signal
     * to decide locally.
     */
    protected static Cursor queryProviderQuietly(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return cursor;
    }

    /**
     * Never returns null: a null or empty cursor gives an empty list, and an error mid-read keeps
     * the rows read so far. The cursor is left open for the caller to close.
     */
    public static List cursorToList(Cursor cursor) {
        ArrayList list = new ArrayList();
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        list.add(readRow(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return list;
    }

    /**
     * Copies the input so the caller's map is not changed. Credentials are added only when both
     * are set, and version is always written last, overriding any caller value: {host=gc} with no
     * credentials becomes {host=gc, version=2.1.1}.
     */
    public static Map buildParams(Map params) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }

        if ((!TextUtils.isEmpty(appSecret)) && (!TextUtils.isEmpty(enterId))) {
            ParamsBase paramsWrapper = ParamsBase.wrap(result);
            paramsWrapper.put("secret", appSecret).put("enterId", enterId);
        }

        result.put("version", "2.1.1");
        return result;
    }

    private static void closeQuietly(Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads one row keyed by column name: integers come back as Long and floats as Double, and
     * null columns are skipped, so toCursor would drop those numeric values if given this map.
     */
    private static Map readRow(Cursor cursor) {
        Map<String, Object> map = new HashMap<>();
        String[] splits = cursor.getColumnNames();
        for (String str : splits) {
            int i = cursor.getColumnIndex(str);
            int type = cursor.getType(i);
            if (type == Cursor.FIELD_TYPE_INTEGER) {
                map.put(str, cursor.getLong(i));
            } else if (type == Cursor.FIELD_TYPE_STRING) {
                map.put(str, cursor.getString(i));
            } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                map.put(str, cursor.getDouble(i));
            } else if (type == Cursor.FIELD_TYPE_BLOB) {
                map.put(str, cursor.getBlob(i));
            }
        }
        return map;
    }

    public final void insertDefault() {
        // Uses the stored options as listener, so a client from the builder, whose options are
        // null, falls back to DefaultResultListener; the insert carries no values.
        insert(context, params, options, new ContentValues());
    }
}
