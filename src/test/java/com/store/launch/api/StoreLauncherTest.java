/*
 * Exercises the store launcher SDK against Robolectric's package manager and a fake store
 * provider. The tests cover opening a detail page according to the store's version, asking the
 * store's provider whether a path is supported, and sending a request through ProviderClient and
 * reading its answer. They also cover routing a game-center detail to its launch intent, signing
 * content uris, and the two encryption helpers.
 */
package com.store.launch.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Base64;

import com.evlavia.launch.router.local.launcher.AppLauncher;
import com.sdk.oaps.RequestParser;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.sdk.oaps.provider.ProviderClient;

import host.Host;
import host.HostCase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreLauncherTest extends HostCase {
    private static final String GAME = "com.example.game";

    /**
     * The store's provider: support code 1 for the one extra path it serves; a request is answered
     * by notifying its uri, one for a page it doesn't have is refused.
     */
    public static class StoreProvider extends ContentProvider {
        /**
         * The lists are static and copy-on-write because Robolectric creates the provider instance
         * and the provider may add to them while the test reads; tests clear them before use.
         */
        static final List<Uri> requests = new CopyOnWriteArrayList<>();
        static final List<Uri> queries = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries.add(uri);
            MatrixCursor cursor = new MatrixCursor(new String[] {"code"});
            // Answers 1 only for uris whose encoded tp is /search; every other uri, /dtd included,
            // gets 0.
            cursor.addRow(new Object[] {uri.toString().contains("tp=%2Fsearch") ? 1 : 0});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            requests.add(uri);
            // Only the encoded path /dtd is served; any other path throws, so the request is
            // refused.
            if (!uri.toString().contains("path=%2Fdtd")) {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            // Notifying the same uri is how a client learns that its request was served.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean launchDetail() {
        return StoreLauncher.newRequest().setContext(Host.app()).setScheme("oaps").setHost("mk").setPath("/dtd")
                .toParams().setPackageName(GAME).toRequest().setSource("gp").build().launch();
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    @Test
    public void detailOpensTheStoreByLegacyIntentBelow5100AndByOapsViewFrom5100() throws Exception {
        // At store version 5000 the launcher falls back to a market details intent aimed at the
        // store package.
        Host.installStore(5000);
        assertTrue(launchDetail());
        Intent legacy = nextStarted();
        assertEquals("market://details?id=" + GAME, legacy.getDataString());
        assertEquals(Host.STORE, legacy.getPackage());

        // From version 5100 the same request opens the oaps uri itself, carrying pkg and src.
        Host.installStore(5100);
        assertTrue(launchDetail());
        Uri oaps = nextStarted().getData();
        assertEquals("oaps://mk/dtd", oaps.getScheme() + "://" + oaps.getHost() + oaps.getPath());
        assertEquals(GAME + " gp", oaps.getQueryParameter("pkg") + " " + oaps.getQueryParameter("src"));
    }

    @Test
    public void checkAccessAsksTheStoresProviderElseFallsBack() {
        // With no provider registered, the check uses a fallback answer: yes for /dtd on mk, no
        // for /search on mk and for /home on gc.
        assertTrue(StoreLauncher.isSupported(Host.app(), "mk", "/dtd"));
        assertFalse(StoreLauncher.isSupported(Host.app(), "mk", "/search"));
        assertFalse(StoreLauncher.isSupported(Host.app(), "gc", "/home"));

        Robolectric.setupContentProvider(StoreProvider.class, "oaps_mk");
        // Once the provider exists its code decides the answer, which reverses both mk results.
        assertTrue(StoreLauncher.isSupported(Host.app(), "mk", "/search"));
        assertFalse(StoreLauncher.isSupported(Host.app(), "mk", "/dtd"));
    }

    @Test
    public void clientRequestReachesTheStoresProviderAndItsAnswerIsRead() throws Exception {
        StoreProvider.requests.clear();
        StoreProvider.queries.clear();
        Robolectric.setupContentProvider(StoreProvider.class, "oaps_mk");
        ProviderClient.builder().setContext(Host.app()).setScheme("oaps").setHost("mk").setPath("/dtd")
                .setPackage(GAME).build().insertDefault();
        // The provider is queried after it notifies, so a recorded query shows the answer was
        // read; equal lists show each request was queried back on its own uri.
        Host.await(() -> !StoreProvider.queries.isEmpty());
        assertEquals(StoreProvider.requests, StoreProvider.queries);
        assertTrue(StoreProvider.requests.get(0).toString().contains("pkg=" + GAME));

        // A refused request leaves no observer waiting for an answer.
        ProviderClient.builder().setContext(Host.app()).setScheme("oaps").setHost("mk").setPath("/none")
                .setPackage(GAME).build().insertDefault();
        Uri refused = StoreProvider.requests.get(1);
        // After the provider throws, no observer is left registered on the refused uri.
        assertTrue(shadowOf(Host.app().getContentResolver()).getContentObservers(refused).isEmpty());
    }

    @Test
    public void gameCenterDetailRoutesToItsLaunchIntent() {
        ComponentName launch = new ComponentName("com.nearme.gamecenter", "com.nearme.gamecenter.Launch");
        // Registers the launch activity with a matching filter, so that resolving the game
        // center's launch intent finds it.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(launch);
        IntentFilter filter = new IntentFilter("com.oppo.main.ACTION_LAUNCH");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("gamecenter");
        try {
            filter.addDataType("oppo/launch");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(launch, filter);

        Map<String, Object> map = new HashMap<>();
        RequestParser.create(map).setScheme("oaps").setHost("gc").setPath("/dt");
        map.put("id", "42");
        map.put("jumpFrom", "push");
        // Routes gc/dt to the game center's launch action, turning id and jumpFrom into the params
        // query "&jump_from_where=push&detailId=42".
        assertTrue(AppLauncher.launch(Host.app(), map));
        Intent started = nextStarted();
        assertEquals("com.oppo.main.ACTION_LAUNCH", started.getAction());
        assertEquals("goto_gamedetail", started.getData().getHost());
        assertEquals("&jump_from_where=push&detailId=42", started.getData().getQueryParameter("params"));

        // A params value with base64 padding reaches the game center whole.
        assertTrue(AppLauncher.launchByUrl(Host.app(), "?&scheme=gamecenter&host=goto_gamedetail&params=aWQ9NDI="));
        assertEquals("aWQ9NDI=", nextStarted().getData().getQueryParameter("params"));
        // A url without a query has no launcher version.
        assertEquals(-1f, AppLauncher.getLauncherVersion(Host.app().getPackageManager(), "scheme=gamecenter"), 0f);
    }

    @Test
    public void contentUriIsSignedOverItsQuery() throws Exception {
        Map<String, Object> map = new HashMap<>();
        RequestParser.create(map).setScheme("oaps").setHost("mk").setPath("/dtd");
        map.put("pkg", GAME);
        map.put("enterId", "20");
        map.put("secret", "s3");
        String uri = JumpRouter.buildContentUri(map);

        String prefix = "content://oaps_mk/";
        int sign = uri.indexOf("&sign=");
        String query = uri.substring(prefix.length(), sign);
        assertTrue(uri, uri.startsWith(prefix) && query.contains("pkg=" + GAME) && query.contains("path=%2Fdtd")
                && query.contains("secret=s3") && query.contains("ts=") && !query.contains("enterId"));
        // The signature is the MD5 of the query text followed by the secret, written as 32
        // lowercase hex digits; %032x keeps leading zeros.
        String hex = String.format("%032x", new BigInteger(1, md5((query + "s3").getBytes(StandardCharsets.UTF_8))));
        assertEquals(hex + "?&enterId=20", uri.substring(sign + "&sign=".length()));

        map.remove("secret");
        // Without a secret, no sign is appended.
        assertFalse(JumpRouter.buildContentUri(map).contains("&sign="));
    }

    @Test
    public void encryptionsDecryptWithTheirKeys() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // encrypt uses AES/ECB with PKCS5 padding, a key made by applying MD5 twice to the key
        // text, and Base64 output.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(md5("ENCRYPT_KEY_PLACEHOLDER".getBytes())), "AES"));
        byte[] encrypted = Base64.decode(AppLauncher.encrypt("hello"), Base64.DEFAULT);
        assertEquals("hello", new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        // toByteArray can prepend a sign byte, so only the last 16 bytes are decrypted, which is
        // one block holding the padded five-byte text.
        byte[] hex = new BigInteger(AppLauncher.aesEncryptHex("0123456789abcdef", "hello"), 16).toByteArray();
        assertEquals("hello", new String(cipher.doFinal(hex, hex.length - 16, 16), StandardCharsets.UTF_8));
    }
}
