/*
 * Checks that ShareActivity, started with a PNG's path and the showTbg extra, shows that picture
 * plus a second image, shares the file through a chooser with a readable content URI, and finishes
 * on back. It writes a solid red 40x30 PNG into a folder under DCIM, launches the activity, then
 * inspects the intent the share click starts.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysatec.naturephotoeditor.naturephoto.backgroundchanger.FeatherActivityTest.png;
import static sysatec.naturephotoeditor.naturephoto.backgroundchanger.FeatherActivityTest.shown;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void showsThePictureAndSharesItsFileThroughAChooser() throws Exception {
        File dir = new File(MainActivityTest.dcimInExternalStorage(), "Nature Photo Editor");
        // The folder must exist before png writes into it. mkdirs just returns false if it is
        // already there.
        dir.mkdirs();
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(dir, "Photo_1.png");
        png(red, file);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", file.getPath()).putExtra("showTbg", true)).setup().get();
        // Pixel (20, 15) is the centre of the 40x30 picture.
        assertEquals(Color.RED, shown((ImageView) share.findViewById(R.id.main_img)).getPixel(20, 15));
        assertNotNull(((ImageView) share.findViewById(R.id.tbg_img)).getDrawable());

        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent inside EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without this grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Decoding the URI through the activity's own resolver proves it leads to the saved red
        // file, not merely that some URI was set.
        Bitmap sent = BitmapFactory.decodeStream(share.getContentResolver().openInputStream(uri));
        assertEquals(Color.RED, sent.getPixel(20, 15));

        share.findViewById(R.id.btn_back).performClick();
        assertTrue(share.isFinishing());
    }
}
