/*
 * Runs the app under Robolectric with native graphics so the drawn bitmap holds real pixels. It
 * asserts nothing: the run fails only if a step throws, and its output is the saved PNG and the
 * printed path.
 */
package com.drarivio.shelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.drarivio.shelper.crackdown.app.OplusMonitorService;
import com.drarivio.shelper.intercept.test.ColorConfigActivity;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (README): the host registers its stand-ins, Android creates OplusMonitorService
 * and opens the config test screen, whose screen is saved under target/. Not picked up by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console so the app's logging shows during the run.
        ShadowLog.stream = System.out;
        Host.registerStandIns();
        Robolectric.buildService(OplusMonitorService.class).create();

        // setup() takes the activity through create, start, resume and visible, so its window has
        // a decor view to draw.
        Activity activity = Robolectric.buildActivity(ColorConfigActivity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out by hand at the display size gives the view tree real bounds;
        // without this the views have zero size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        // ARGB_8888 keeps full colour and alpha, four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream throws.
        File png = new File("target/config-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of ColorConfigActivity: " + png.getAbsolutePath());
    }
}
