/*
 * Drives a whole app start inside Robolectric: it resolves the package's launcher activity through
 * the package manager, builds it through its lifecycle, then for a fixed number of rounds starts
 * whatever activity the current one asked for. That way a chain such as a splash handing over to a
 * main screen is followed to its last screen. Log output goes to target/app.log and the last
 * screen reached is drawn to target/screenshot.png. The camera retriever shadow is registered
 * through @Config, and the camera is installed before the first activity is built.
 */
package com.prinorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prinorix.stubcamera.StandInCamera;

import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part of starting the program (run by start.sh, not by the test run): launches the
 * app's launcher activity as Android would, follows the activities it starts, then leaves a
 * screenshot of the screen and the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StandInCamera.Retriever.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Sends every android.util.Log call made under Robolectric to this file; autoflush is on
        // because the stream is never closed, so each line reaches the file as it is written.
        ShadowLog.stream = new PrintStream(new FileOutputStream("target/app.log"), true);
        StandInCamera.install(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity; if the package declares no launcher activity
        // the list is empty and this throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        Activity activity = start(intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // 500 rounds of about 10 ms real time each give delayed handovers time to fire; each round
        // starts at most one activity, asked for by the current one, then drains the main looper.
        for (int i = 0; i < 500; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = start(next);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the last activity reached is captured; NATIVE graphics mode on the class is what
        // makes draw() put real pixels into the bitmap.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component, so an intent without an
        // explicit component throws NullPointerException here; setup() then runs create, start,
        // resume and makes the activity visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
