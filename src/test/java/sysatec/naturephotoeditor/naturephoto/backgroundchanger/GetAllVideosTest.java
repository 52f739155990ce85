/*
 * Tests GetAllVideos against a fake media provider registered under the authority "media", whose
 * cursor lists the paths in rows. ShadowMediaMetadataRetriever metadata says which paths have a
 * video track. open sets rows, registers the provider, starts the activity, and waits for its
 * loading dialog to close.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
public class GetAllVideosTest {
    /**
     * Both are static because Robolectric creates the provider instance. last keeps the returned
     * cursor so the test can check it was closed.
     */
    static String[] rows;
    static Cursor last;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query gets a single DATA column with one row per path, whatever its arguments.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Video.VideoColumns.DATA});
            for (String r : rows) c.addRow(new Object[]{r});
            return last = c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private GetAllVideos open(String... paths) throws Exception {
        rows = paths;
        Robolectric.buildContentProvider(Media.class).create("media");
        GetAllVideos a = Robolectric.buildActivity(GetAllVideos.class).setup().get();
        FeatherActivityTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    @Test
    public void listsVideosWithVideoTrackAndTapOpensOne() throws Exception {
        for (String p : new String[]{"/v/a.mp4", "/v/b.mov", "/v/c.m4v", "/v/d.avi", "/v/e.MP4"})
            addMetadata(p, METADATA_KEY_HAS_VIDEO, "yes");
        addMetadata("/v/f.mp4", METADATA_KEY_HAS_VIDEO, "no");
        // Only a.mp4, b.mov and c.m4v are expected, in cursor order. f.mp4 says "no", and g.mp4
        // has no metadata. d.avi and e.MP4 are left out even though marked "yes".
        GetAllVideos a = open("/v/a.mp4", "/v/f.mp4", "/v/b.mov", "/v/d.avi", "/v/c.m4v", "/v/e.MP4", "/v/g.mp4");
        GridView grid = a.findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(Uri.parse("/v/c.m4v"), grid.getAdapter().getItem(2));
        // Position 1 is b.mov, and tapping it passes that path as the "path" extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("/v/b.mov", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        assertTrue(last.isClosed());
    }

    @Test
    public void noVideosSaysSo() throws Exception {
        // d.avi is not listed, so the list is empty and the no-video text replaces the grid.
        GetAllVideos a = open("/v/d.avi");
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_no_video).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gallery_grid).getVisibility());
    }
}
