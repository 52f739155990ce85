/*
 * Drives the real launcher under Robolectric and saves what it draws. run builds the launcher,
 * snapshots it, clicks the background-changer button, and builds the background changer from the
 * intent that click recorded. snapshot lets queued main-thread work run for three seconds of
 * simulated time, then draws the window's decor view into a bitmap and writes it as a PNG.
 */
package sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import sysatec.naturephotoeditor.naturephoto.R;

/**
 * The app's host under Robolectric (not a test): `mvn -B test -Dtest=AppHost` launches the
 * launcher, taps its button and writes a PNG of each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        snapshot(home, "target/screen-home.png");
        home.findViewById(R.id.btn_background_changer).performClick();
        // Robolectric records a started activity rather than launching it, so the next activity is
        // built here from that intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                sysatec.naturephotoeditor.naturephoto.backgroundchanger.MainActivity.class, next).setup().get();
        snapshot(main, "target/screen-background-changer.png");
    }

    private static void snapshot(Activity activity, String file) throws Exception {
        // Idling first lets posted layout and loading finish before the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
