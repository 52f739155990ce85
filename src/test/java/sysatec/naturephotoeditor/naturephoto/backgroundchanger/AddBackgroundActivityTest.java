/*
 * Exercises AddBackgroundActivity with a 100x100 cut-out whose left half is opaque orange and
 * whose right half is transparent. That bitmap is placed in FeatherActivity.bitmap before each
 * build. The tests cover: saving the cut-out over a picked background as a JPEG handed to
 * ShareActivity; the three filter bars changing the cut-out and restoring it at their starting
 * value; opacity and flip; and cancelling the picture pick when opened from MainActivity. Helpers
 * such as shown, png, decode, release and waitFor come from FeatherActivityTest.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysatec.naturephotoeditor.naturephoto.backgroundchanger.FeatherActivityTest.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddBackgroundActivityTest {
    static final int ORANGE = Color.rgb(200, 100, 50);

    AddBackgroundActivity paste;
    FilterImageview cut;

    @Before
    public void afterFeatherSave() {
        // The cut-out's left half is kept, its right half is transparent.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setColor(ORANGE);
        new Canvas(b).drawRect(0, 0, 50, 100, p);
        // The static field is filled before the activity is built, since it is the only cut-out
        // the setup gives the activity.
        FeatherActivity.bitmap = b;
        paste = Robolectric.buildActivity(AddBackgroundActivity.class).setup().get();
        cut = paste.findViewById(R.id.filter_img);
    }

    @Test
    public void cutOutOverPickedBackgroundIsSavedAsOneJpegAndShared() throws Exception {
        // Pixel (10, 50) lies in the orange left half.
        assertEquals(ORANGE, shown(cut).getPixel(10, 50));
        paste.findViewById(R.id.btn_bg).performClick();
        Intent pick = shadowOf(paste).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap blue = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The pick is answered with a file Uri to a 60x40 blue PNG in the cache folder.
        shadowOf(paste).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(png(blue, new File(paste.getCacheDir(), "bg.png"))));

        paste.findViewById(R.id.save_image_btn).performClick();
        Intent share = shadowOf(paste).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        // The saved file is expected to be a numbered JPEG in the public DCIM folder.
        assertTrue(path, path.matches(".*/DCIM/Nature Photo Editor/Photo_\\d+\\.jpg"));
        Bitmap jpg = decode(path);
        int w = jpg.getWidth(), h = jpg.getHeight(), s = Math.min(w, h);
        // Samples a quarter of the shorter side left and right of the centre. For a 400x300
        // result, s is 300 and the points are (125, 150) and (275, 150).
        int left = jpg.getPixel(w / 2 - s / 4, h / 2), right = jpg.getPixel(w / 2 + s / 4, h / 2);
        // The bounds are loose because JPEG is lossy. The orange channels are 200 red and 50 blue.
        assertTrue(Integer.toHexString(left), Color.red(left) > 180 && Color.blue(left) < 80);
        // The transparent right half must let the blue background show through.
        assertTrue(Integer.toHexString(right), Color.blue(right) > 220 && Color.red(right) < 40);
    }

    @Test
    public void filterBarsChangeTheCutOutAndTheirMiddleLeavesIt() throws Exception {
        for (int id : new int[]{R.id.brightness_seekbar, R.id.contrast_seekbar, R.id.saturation_seekbar}) {
            SeekBar bar = paste.findViewById(id);
            int middle = bar.getProgress();
            // Each bar is moved 20 steps past its starting value and then back. The exact return
            // to ORANGE shows that the starting value leaves the colour unchanged.
            release(bar, middle + 20);
            waitFor(() -> shown(cut).getPixel(10, 50) != ORANGE);
            release(bar, middle);
            waitFor(() -> shown(cut).getPixel(10, 50) == ORANGE);
        }
    }

    @Test
    public void opacityAndFlipAct() throws Exception {
        ((SeekBar) paste.findViewById(R.id.opacity_seekbar)).setProgress(51);
        // A progress of 51 gives 51/255 = 0.2.
        assertEquals(0.2f, cut.getAlpha(), 0.01f);
        paste.findViewById(R.id.btn_flip).performClick();
        waitFor(() -> cut.tempBit != null && shown(cut) == cut.tempBit);
        // After a horizontal flip, the orange half is on the right, so x 10 turns transparent and
        // x 90 turns orange.
        assertEquals(0, Color.alpha(shown(cut).getPixel(10, 50)));
        assertEquals(ORANGE, shown(cut).getPixel(90, 50));
    }

    @Test
    public void fromMainAsksForAPictureAndClosesOnCancel() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_paste).performClick();
        paste = Robolectric.buildActivity(AddBackgroundActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(paste).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        shadowOf(paste).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(paste.isFinishing());
    }
}
