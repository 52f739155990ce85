/*
 * Tests CropActivity with a 200x100 PNG that is red on the left half and blue on the right. start
 * builds the activity from an intent and lets 100 ms of simulated main-thread time pass, so posted
 * setup runs before the test touches views. One test drags the picture by half the frame's width
 * and checks the PNG that Done writes to the .temp folder. The others check that back, and a
 * picture that cannot be decoded, both finish with RESULT_CANCELED, the latter after an
 * import_error toast.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** A 200x100 picture, red on the left half, blue on the right. */
    static void writePicture(File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, Color.BLUE);
        // Creating the parent folder lets the picture be written to a path whose folder does not
        // exist yet.
        f.getParentFile().mkdirs();
        FeatherActivityTest.png(b, f);
    }

    static CropActivity start(Intent intent) {
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return crop;
    }

    @Test
    public void doneReturnsWhatTheFrameShowsAfterADrag() throws Exception {
        File pic = new File(System.getProperty("java.io.tmpdir"), "crop_in.png");
        writePicture(pic);
        CropActivity crop = start(new Intent().setData(Uri.fromFile(pic)));
        View img = crop.findViewById(R.id.crop_img);
        float half = crop.findViewById(R.id.crop_frame).getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all share one timestamp and move only along x. The drag covers exactly
        // half the frame's width.
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + half, 10, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + half, 10, 0));

        crop.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri out = shadowOf(crop).getResultIntent().getData();
        assertEquals(".temp", new File(out.getPath()).getParentFile().getName());
        // 1000 is larger than either side of the 200x100 picture.
        Bitmap b = ImageUtils.getResampleImageBitmap(out, crop, 1000);
        // The frame keeps the picture's size; the drag moved the red half to its right half.
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        // After the shift, the frame's left half has no picture behind it, so (50, 50) is
        // transparent. The red half now covers x 100 to 199, so (150, 50) is red.
        assertEquals(0, Color.alpha(b.getPixel(50, 50)));
        assertEquals(Color.RED, b.getPixel(150, 50));
    }

    @Test
    public void backCancels() {
        // Any resource Uri works here, since the test only presses back.
        CropActivity crop = start(new Intent().setData(Uri.parse("android.resource://sysatec.naturephotoeditor.naturephoto.backgroundchanger/2131099840")));
        crop.findViewById(R.id.btn_back).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void undecodablePictureShowsImportErrorAndCancels() {
        // The file does not exist, so decoding fails and the activity shows the toast and ends.
        CropActivity crop = start(new Intent().setData(Uri.fromFile(new File("/nonexistent.jpg"))));
        assertEquals(crop.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
