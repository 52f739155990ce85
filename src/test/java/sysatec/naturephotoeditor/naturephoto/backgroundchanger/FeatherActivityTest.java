/*
 * Tests FeatherActivity on a cut-out, and holds shared helpers that the other test classes import.
 * The @Before fills EraserActivity's static fields with a full-size photo Uri, the import size, a
 * background type and a cut-out bitmap, as an eraser save would. Only then does it build the
 * activity, which reads those statics. The tests check blur feathering, saving at the photo's full
 * size, and two kinds of save failure. waitFor, png, decode, shown and release are the helpers the
 * other files reuse.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatherActivityTest {

    /**
     * Checks the condition up to 200 times, 50 ms apart (about ten seconds), idling the main
     * looper each time so posted results arrive. The final assert makes a timeout fail the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes the bitmap as a PNG and returns a file Uri for it, ready to pass in an Intent.
     */
    static Uri png(Bitmap b, File f) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    // BitmapFactory.decodeFile fails under Robolectric on Java 17 (FileDescriptor is not opened to it)
    static Bitmap decode(String path) throws IOException {
        // Decoding from a stream the test opens itself avoids the decodeFile problem noted above.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The cast assumes the view holds a BitmapDrawable; any other drawable throws.
     */
    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    /**
     * The listener's onStopTrackingTouch is called directly, as a finger lifted from the bar would
     * call it after the new progress is set.
     */
    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    FeatherActivity feather;
    ImageView main;

    @Before
    public void afterEraserSave() throws IOException {
        // A 240x160 photo, imported at 120x80; the eraser kept the rectangle 30..90 x 20..60.
        Bitmap photo = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The full-size photo is 240x160, twice the 120x80 import, so the save must scale the
        // cut-out by 2.
        EraserActivity.selectedImageUri = png(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"));
        EraserActivity.orgBitWidth = 120;
        EraserActivity.orgBitHeight = 80;
        EraserActivity.curBgType = 1;
        // Only the green rectangle is opaque; the rest of the 120x80 cut-out stays transparent.
        Bitmap cut = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        new Canvas(cut).drawRect(30, 20, 90, 60, green);
        EraserActivity.bitmap = cut;
        feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main = feather.findViewById(R.id.main_img);
    }

    @Test
    public void blurFeathersTheEdgeAndZeroRestoresIt() throws Exception {
        // Before any blur, the activity shows the very bitmap the eraser left.
        assertSame(EraserActivity.bitmap, shown(main));
        SeekBar bar = feather.findViewById(R.id.seekbar);
        release(bar, 5);
        // The blur runs in the background; its result replaces FeatherActivity.bitmap.
        waitFor(() -> FeatherActivity.bitmap != EraserActivity.bitmap);
        // (30, 40) lies on the rectangle's left edge, so blurring softens its alpha. The centre
        // (60, 40) stays pure green, and (5, 5), far outside, stays clear.
        assertTrue(Color.alpha(shown(main).getPixel(30, 40)) < 255);
        assertEquals(Color.GREEN, shown(main).getPixel(60, 40));
        assertEquals(0, Color.alpha(shown(main).getPixel(5, 5)));

        // Progress 0 puts the original bitmap back at once, with no wait.
        release(bar, 0);
        assertSame(EraserActivity.bitmap, shown(main));
        assertEquals(255, Color.alpha(shown(main).getPixel(30, 40)));
    }

    @Test
    public void saveWritesPngAtSourceSizeAndOpensPaste() throws Exception {
        feather.findViewById(R.id.save_image_btn).performClick();
        waitFor(() -> shadowOf(feather).peekNextStartedActivity() != null);
        assertEquals(AddBackgroundActivity.class.getName(),
                shadowOf(feather).getNextStartedActivity().getComponent().getClassName());

        // The file name carries a number and sits in the app's DCIM folder.
        assertTrue(feather.filename, feather.filename.matches(".*/DCIM/Nature Photo Editor/Photo_\\d+\\.png"));
        Bitmap saved = decode(feather.filename);
        // The save is at source size: (120, 80) is the cut-out's (60, 40) doubled, inside the
        // rectangle. (20, 20) is the cut-out's (10, 10), outside it.
        assertEquals(240, saved.getWidth());
        assertEquals(160, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(120, 80));
        assertEquals(0, Color.alpha(saved.getPixel(20, 20)));
    }

    @Test
    public void failedSaveClosesItsDialog() throws Exception {
        // The output folder is a link to a place under a file, so it can't be made: the directory
        // error is shown.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcim, "Nature Photo Editor");
        new FileOutputStream(new File(dcim, "file")).close();
        // The link points below a plain file, so no folder can be made there.
        Files.createSymbolicLink(folder.toPath(), new File(dcim, "file/x").toPath());
        feather.findViewById(R.id.save_image_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(feather.getString(R.string.directory_error), ShadowToast.getTextOfLatestToast());

        // The output folder is a file, so the PNG can't be opened: no retry at smaller sizes.
        folder.delete();
        new FileOutputStream(folder).close();
        feather.findViewById(R.id.save_image_btn).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No AddBackgroundActivity is started after this failure.
        assertNull(shadowOf(feather).getNextStartedActivity());
    }
}
