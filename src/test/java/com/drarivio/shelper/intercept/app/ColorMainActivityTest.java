/*
 * Drives the redirect activity from start to end under Robolectric. Each test opens it with extras
 * that name the source app, the target store and the intercepted intent, then waits for the answer
 * from a local redirect server. It then checks which activity is started, that the activity
 * finishes, and which user choice was reported. setUp pushes a version-2 config that points at
 * that server before each test, and tearDown stops the server. A known package shows a dialog,
 * while an unknown one relaunches the original intent without a dialog.
 */
package com.drarivio.shelper.intercept.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.drarivio.shelper.intercept.util.ThreadUtil;

import host.AppRedirectServer;
import host.Host;
import host.HostCase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets screenshot draw the dialog's real pixels into a bitmap.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorMainActivityTest extends HostCase {
    private static final String GAME = "com.example.game";

    private AppRedirectServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startRedirectServer();
        // The config push must come after the server starts, because it carries the server's url.
        Host.romUpdate(2, Host.interceptConfig(2, server.getUrl()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The intercepted start of another store's page for the pending package. */
    private static Intent storeLink(String pendingPkg) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pendingPkg)).setPackage("com.other.store");
    }

    private static ColorMainActivity open(Intent sourceIntent) {
        Intent intent = new Intent()
                .putExtra("coloros.intent.extra.COLOROS_SOURCE_NAME", "com.browser")
                .putExtra("coloros.intent.extra.COLOROS_TARGET_NAME", "com.other.store")
                .putExtra("coloros.intent.extra.COLOROS_INTENT", sourceIntent);
        return Robolectric.buildActivity(ColorMainActivity.class, intent).setup().get();
    }

    /**
     * Collects "pkg:choice" pairs, such as "com.example.game:oppo_store", from the flow-protection
     * reports that carry a user_choice; reports without that key are skipped.
     */
    private static List<String> choices() {
        List<String> choices = new ArrayList<>();
        for (JSONObject map : Host.reports("flow_protection_intercept")) {
            if (map.has("user_choice")) {
                choices.add(map.optString("pending_pkg") + ":" + map.optString("user_choice"));
            }
        }
        return choices;
    }

    /**
     * The answer arrives after setup returns, so the dialog field is read only once it exists and
     * is showing.
     */
    private static AlertDialog awaitDialog(ColorMainActivity activity) throws Exception {
        Host.await(() -> activity.dialog != null && activity.dialog.isShowing());
        return activity.dialog;
    }

    /**
     * Renders the laid-out decor view into an ARGB bitmap and saves it as
     * target/redirect-dialog.png; the decor needs a non-zero size, which a shown dialog has.
     */
    private static void screenshot(AlertDialog dialog) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/redirect-dialog.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void hitShowsTheDialogAndPositiveOpensTheStoreOnThePendingPackage() throws Exception {
        ColorMainActivity activity = open(storeLink(GAME));
        AlertDialog dialog = awaitDialog(activity);
        screenshot(dialog);

        // The positive answer starts an oaps VIEW intent whose pkg query is the pending package,
        // rather than the intercepted link to the other store.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("oaps", started.getData().getScheme());
        assertEquals(GAME, started.getData().getQueryParameter("pkg"));
        assertTrue(activity.isFinishing());
        Host.await(() -> choices().contains(GAME + ":oppo_store"));
    }

    @Test
    public void negativeRelaunchesTheOriginalIntent() throws Exception {
        Intent link = storeLink(GAME);
        ColorMainActivity activity = open(link);
        awaitDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // filterEquals compares action, data, type, package, component and categories, so this
        // proves the relaunch is the same link and not just the same url.
        assertTrue(started.filterEquals(link));
        assertTrue(activity.isFinishing());
        Host.await(() -> choices().contains(GAME + ":other_store_user_click"));
    }

    @Test
    public void missRelaunchesTheOriginalIntentWithItsReason() throws Exception {
        Intent link = storeLink("com.unknown.app");
        ColorMainActivity activity = open(link);
        // A miss shows no dialog, so finishing is the only signal to wait on.
        Host.await(activity::isFinishing);

        assertNull(activity.dialog);
        assertTrue(shadowOf(activity).getNextStartedActivity().filterEquals(link));
        Host.await(() -> choices().contains("com.unknown.app:other_store_no_resource"));
    }

    @Test
    public void twoLinksOpenedBeforeAnAnswerEachGetTheirOwnAnswer() throws Exception {
        // The queries wait on the network thread until both dialogs have asked.
        CountDownLatch held = new CountDownLatch(1);
        // The posted runnable blocks the handler's thread until countDown, so both activities are
        // created and queue their queries before either answer comes back.
        ThreadUtil.getHandler().post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ColorMainActivity hit = open(storeLink(GAME));
        Intent missLink = storeLink("com.unknown.app");
        ColorMainActivity miss = open(missLink);
        // Releasing the latch only after both opens makes the two queries overlap, so each
        // activity must act on its own answer and not on the last one.
        held.countDown();

        awaitDialog(hit);
        Host.await(miss::isFinishing);
        // The miss must not pick up the dialog that belongs to the hit.
        assertNull(miss.dialog);
        assertTrue(shadowOf(miss).getNextStartedActivity().filterEquals(missLink));
    }
}
