/*
 * Tests MainActivity's entry points: camera, gallery, tutorial, the permission dialog, and the
 * paste, video and creations buttons. start optionally grants the three permissions before
 * building the activity. click performs a click, idles 500 ms and returns the next started intent.
 * cropThenErase runs the CropActivity on the intent MainActivity started, feeds its real result
 * back, and checks that EraserActivity receives the same Uri for an existing file. Camera and
 * gallery tests first move DCIM under external storage so FileProvider can serve it.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The order matters: it is compared element by element with what the activity requests.
     */
    static final String[] PERMS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};

    static MainActivity start(boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling 500 ms lets delayed work posted by the click run before the started intent is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(a).getNextStartedActivity();
    }

    private static void cropThenErase(MainActivity main) {
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        CropActivity c = CropActivityTest.start(crop);
        c.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(c).getResultIntent();
        // The crop's own result code and intent are handed back, just as the framework would
        // deliver them.
        shadowOf(main).receiveResult(crop, shadowOf(c).getResultCode(), result);
        Intent eraser = shadowOf(main).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(result.getData(), eraser.getData());
        // The Uri must point at a file that really exists on disk.
        assertTrue(new File(eraser.getData().getPath()).isFile());
    }

    /**
     * As on a device, DCIM lies in external storage, FileProvider's external-path root
     * (Robolectric keeps them in separate temp dirs, new for each test, while FileProvider keeps
     * the roots it read in a static cache).
     */
    static File dcimInExternalStorage() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // DCIM's parent becomes the external storage root, so DCIM files fall under FileProvider's
        // external-path.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // The cache field is private, so reflection is used to empty it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return dcim;
    }

    @Test
    public void cameraPictureIsCroppedThenErased() throws Exception {
        File dcim = dcimInExternalStorage();
        MainActivity main = start(true);
        Intent capture = click(main, R.id.cam);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture is written where the capture is expected to land. The result carries no
        // data, like a camera that writes to a given output.
        CropActivityTest.writePicture(new File(dcim, "Nature Photo Editor/.temp/temp.jpg"));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        cropThenErase(main);
    }

    @Test
    public void cameraPictureSurvivesRecreation() throws Exception {
        File dcim = dcimInExternalStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The camera writes its picture after this screen was destroyed and made again.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Intent capture = click(c.get(), R.id.cam);
        MainActivity main = c.recreate().get();
        CropActivityTest.writePicture(new File(dcim, "Nature Photo Editor/.temp/temp.jpg"));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        cropThenErase(main);
    }

    @Test
    public void galleryPictureIsCroppedThenErased() throws Exception {
        File dcim = dcimInExternalStorage();
        MainActivity main = start(true);
        Intent pick = click(main, R.id.gal);
        File pic = new File(dcim, "Camera/gallery.png");
        CropActivityTest.writePicture(pic);
        // A gallery hands back a content:// Uri, not a file Uri.
        Uri uri = FileProvider.getUriForFile(main, main.getPackageName() + ".provider", pic);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        cropThenErase(main);
    }

    @Test
    public void cancelledOrFailedPickStaysHere() {
        MainActivity main = start(true);
        Intent pick = click(main, R.id.gal);
        // A cancel starts nothing. An OK with no data starts nothing either, shows the import
        // error, and leaves the screen open.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void permissionDialogRequestsAllThreeThenOffersSettings() {
        // Without permissions, the dialog first hides the settings button. Its ok button requests
        // all three permissions, and after all are denied the same dialog stays up with settings
        // visible.
        MainActivity main = start(false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.settings).getVisibility());
        d.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(PERMS, req.requestedPermissions);
        int no = PackageManager.PERMISSION_DENIED;
        main.onRequestPermissionsResult(req.requestCode, PERMS, new int[]{no, no, no});
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.settings).getVisibility());
    }

    @Test
    public void tutorialOpensEraserOnSampleUntilTurnedOff() throws Exception {
        MainActivity main = start(true);
        Dialog d = ShadowDialog.getLatestDialog();
        // On first start with permissions, the tutorial dialog shows. btn_no opens EraserActivity,
        // which must load its sample image.
        assertEquals(main.getString(R.string.tut_title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.findViewById(R.id.btn_no).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), intent.getComponent().getClassName());
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        FeatherActivityTest.waitFor(() -> eraser.dv != null);

        // commit() writes synchronously, so the next start sees needForTut as false and shows no
        // new dialog.
        main.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).commit();
        int shown = ShadowDialog.getShownDialogs().size();
        start(true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pasteAndVideoOpenTheirScreens() {
        MainActivity main = start(true);
        // Paste opens AddBackgroundActivity with fromMain set; video opens GetAllVideos.
        Intent paste = click(main, R.id.btn_paste);
        assertEquals(AddBackgroundActivity.class.getName(), paste.getComponent().getClassName());
        assertTrue(paste.getBooleanExtra("fromMain", false));
        assertEquals(GetAllVideos.class.getName(), click(main, R.id.btn_video).getComponent().getClassName());
    }
}
