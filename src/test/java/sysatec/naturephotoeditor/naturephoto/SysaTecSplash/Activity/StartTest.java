/*
 * Checks the path from the launcher to the background changer and back: the click must start the
 * backgroundchanger MainActivity, its four entry buttons must be visible, and back must start the
 * launcher again and finish.
 */
package sysatec.naturephotoeditor.naturephoto.SysaTecSplash.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensBackgroundChangerAndBackReturnsHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_background_changer).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Two classes are named MainActivity, so the background changer's is written out in full.
        assertEquals(sysatec.naturephotoeditor.naturephoto.backgroundchanger.MainActivity.class.getName(),
                opened.getComponent().getClassName());

        sysatec.naturephotoeditor.naturephoto.backgroundchanger.MainActivity main = Robolectric
                .buildActivity(sysatec.naturephotoeditor.naturephoto.backgroundchanger.MainActivity.class, opened)
                .setup().get();
        for (int id : new int[]{R.id.cam, R.id.gal, R.id.btn_paste, R.id.btn_mypic}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        // Back is expected to start the launcher explicitly and also finish this activity.
        main.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
