/*
 * Tests My_Creation_Activity, which lists the pictures saved in DCIM/Nature Photo Editor, newest
 * first. open reaches it through MainActivity's btn_mypic intent, so the launch intent is the real
 * one. Tapping a picture opens ShareActivity on its path, and an empty folder shows a no-pictures
 * message.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
public class My_Creation_ActivityTest {

    private static My_Creation_Activity open() {
        Intent intent = MainActivityTest.click(MainActivityTest.start(true), R.id.btn_mypic);
        return Robolectric.buildActivity(My_Creation_Activity.class, intent).setup().get();
    }

    @Test
    public void listsSavedPicturesNewestFirstAndTapOpensShare() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Nature Photo Editor");
        // mkdirs makes the app folder as well. With .temp inside it, the count of 2 shows the
        // subfolder is not listed.
        new File(dir, ".temp").mkdirs();
        File older = new File(dir, "a.png"), newer = new File(dir, "b.jpg");
        older.createNewFile();
        newer.createNewFile();
        // The later time puts b.jpg at position 0.
        older.setLastModified(1000000000L);
        newer.setLastModified(2000000000L);

        My_Creation_Activity a = open();
        GridView grid = a.findViewById(R.id.grid_pictures);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        assertEquals(View.GONE, a.findViewById(R.id.txt_no_pictures).getVisibility());

        // Position 1 is the older a.png; ShareActivity gets its absolute path with showTbg set to
        // true.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), share.getStringExtra("path"));
        assertTrue(share.getBooleanExtra("showTbg", false));
    }

    @Test
    public void saysSoWhenThereAreNone() {
        // Nothing is saved, so the no-pictures text shows; back finishes the activity.
        My_Creation_Activity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_pictures).getVisibility());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
