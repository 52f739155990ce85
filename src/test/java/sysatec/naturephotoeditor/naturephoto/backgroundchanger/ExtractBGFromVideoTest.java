/*
 * Tests ExtractBGFromVideo against Robolectric's ShadowMediaMetadataRetriever, which serves
 * metadata and frames registered for a path that has no real file. open registers a rotated 40x20
 * clip, and optionally four single-colour frames, then starts the activity with the path extra.
 * btn_frame gathers the frames in the background and shows them in a pager dialog. btn_get saves
 * the chosen frame and starts CropActivity, whose result is forwarded to EraserActivity. Other
 * tests cover a folder that can't be made, an unreadable video, position spacing, a clip with no
 * frames, and cancelling.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysatec.naturephotoeditor.naturephoto.backgroundchanger.FeatherActivityTest.waitFor;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtractBGFromVideoTest {
    static final String V = "/v/clip.mp4";
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    // 40x20, 3.5 s, 100 frames a second (frames over duration): positions 0, 1000, 2000, 3000 ms
    private ExtractBGFromVideo open(boolean frames) {
        // All values are strings, as the retriever returns them. A rotation of 90 makes the saved
        // frame upright at 20x40.
        addMetadata(V, METADATA_KEY_VIDEO_WIDTH, "40");
        addMetadata(V, METADATA_KEY_VIDEO_HEIGHT, "20");
        addMetadata(V, METADATA_KEY_DURATION, "3500");
        addMetadata(V, METADATA_KEY_VIDEO_FRAME_COUNT, "350");
        addMetadata(V, METADATA_KEY_VIDEO_ROTATION, "90");
        for (int i = 0; frames && i < 4; i++) {
            Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            // Frame times are in microseconds: i * 1,000,000 is i seconds, matching positions 0,
            // 1000, 2000 and 3000 ms.
            addFrame(V, i * 1000000L, b);
        }
        return Robolectric.buildActivity(ExtractBGFromVideo.class, new Intent().putExtra("path", V)).setup().get();
    }

    /**
     * Always the newest dialog, so callers read whatever the activity showed last.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenFrameIsSavedRotatedThenCroppedThenErased() throws Exception {
        ExtractBGFromVideo a = open(true);
        a.findViewById(R.id.btn_frame).performClick();
        waitFor(() -> latest().findViewById(R.id.pager_item) != null);
        ViewPager pager = latest().findViewById(R.id.pager_item);
        // There is one page and one dot per frame found.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) latest().findViewById(R.id.layoutDots)).getChildCount());

        // Page 2 is the blue frame taken at 2000 ms.
        pager.setCurrentItem(2);
        latest().findViewById(R.id.btn_get).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The 40x20 frame, rotated by 90 degrees, is stored 20x40; (10, 20) sits inside it and is
        // blue.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(crop.getData().getPath()));
        assertEquals(Arrays.asList(20, 40, Color.BLUE),
                Arrays.asList(saved.getWidth(), saved.getHeight(), saved.getPixel(10, 20)));

        // This plays the part of CropActivity returning a Uri; the activity must pass that same
        // Uri on to EraserActivity.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("/c/crop.png")));
        Intent erase = shadowOf(a).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), erase.getComponent().getClassName());
        assertEquals("/c/crop.png", erase.getData().getPath());
    }

    @Test
    public void unwritableFolderSaysSoAndStaysHere() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // A file where the app's folder goes, so its .temp folder can't be made.
        new FileOutputStream(new File(dcim, "Nature Photo Editor")).close();
        // Because of the blocking file, saving fails: the dialog closes, the directory error toast
        // shows, and no crop is started.
        ExtractBGFromVideo a = open(true);
        a.findViewById(R.id.btn_frame).performClick();
        waitFor(() -> latest().findViewById(R.id.pager_item) != null);
        latest().findViewById(R.id.btn_get).performClick();
        waitFor(() -> !latest().isShowing());
        assertEquals(a.getString(R.string.directory_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void unreadableVideoShowsErrorAndCloses() {
        // Nothing is registered for this path, so reading the metadata fails at startup.
        ExtractBGFromVideo a = Robolectric.buildActivity(ExtractBGFromVideo.class,
                new Intent().putExtra("path", "/v/broken.mp4")).setup().get();
        assertEquals(a.getString(R.string.video_error), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void positionsAreSpacedAndClampedToTheVideo() {
        // For the 3500 ms clip, four positions come back 1000 ms apart, and the last equals the
        // duration.
        assertEquals(Arrays.asList(500L, 1500L, 2500L, 3500L), open(false).getPositions(1500, 1f));
    }

    @Test
    public void noFramesShowsNoFrameDialog() throws Exception {
        // With no frames registered, the dialog with ok_btn appears in place of the pager.
        open(false).findViewById(R.id.btn_frame).performClick();
        waitFor(() -> latest().findViewById(R.id.ok_btn) != null);
    }

    @Test
    public void cancelShowsNothing() throws Exception {
        // AsyncTask work is collected instead of run, so the test can cancel before the background
        // step executes.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        open(true).findViewById(R.id.btn_frame).performClick();
        ProgressDialog progress = (ProgressDialog) latest();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The task runs only after the cancel, and idling then shows that its result opens no new
        // dialog.
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, latest());
        assertFalse(progress.isShowing());
    }
}
