/*
 * Lists the device's videos from the media store, newest first, in a grid. A video tap opens
 * ExtractBGFromVideo with the file path. Each onResume starts an AsyncTask that queries the store
 * off the main thread behind a non-cancelable dialog. It keeps only paths with an accepted suffix
 * whose metadata reports a video track, then either fills the grid through ImageVideoAdapter or
 * shows the empty-state text. onDestroy drops the adapter, list and grid references and asks for
 * garbage collection.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sysatec.naturephotoeditor.naturephoto.R;

public class GetAllVideos extends Activity {
    List<Uri> images;
    GridView galleryGridView;

    ArrayList al_video;

    ImageButton back;

    TextView header;
    Typeface ttf;


    ImageVideoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_grid_video_thumbnails);


        back = (ImageButton) findViewById(R.id.btn_back);

        header = (TextView) findViewById(R.id.headertext);

        galleryGridView = (GridView) findViewById(R.id.gallery_grid);


        // Loads a font from the app assets and uses it to draw the header in bold.
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        header.setTypeface(ttf, Typeface.BOLD);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so returning from the editor queries the store again and builds a
        // fresh adapter.
        new getVideosAsync().execute();


        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Intent returnIntent = new Intent(GetAllVideos.this, ExtractBGFromVideo.class);
                    // Uses the position within the current adapter. A tap before the first query
                    // finishes reaches a null adapter, and the catch below swallows the exception.
                    returnIntent.putExtra("path", adapter.getItem(position).getPath());
                    startActivity(returnIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Runs on the background thread. It reads only the file path column and sorts by date taken,
     * newest first.
     */
    public List<Uri> getAllVideosThumbnails() {

        al_video = new ArrayList<String>();
        // Create the cursor pointing to the external storage
        String[] projection = {MediaStore.Video.VideoColumns.DATA};
        Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                null,       // Return all rows
                null,
                "datetaken DESC");


        List<Uri> result = new ArrayList<Uri>();

        // An empty or null cursor gives an empty list, never null, which onPostExecute relies on
        // when it calls size.
        if (cursor != null && cursor.getCount() > 0) {

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);

            while (cursor.moveToNext()) {
                String path = cursor.getString(columnIndex);
                // The suffix match is case-sensitive and has no dot, so "clip.MP4" is skipped
                // while any name ending in "mp4" passes. Each surviving path is also opened by the
                // metadata check, so the scan costs more as the library grows.
                if ((path.endsWith("mp4") || path.endsWith("m4v") || path.endsWith("mov")) && (checkforValidFiles(path))) {
                    result.add(Uri.parse(path));
                }

            }

        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns true only when the metadata retriever reports "yes" for a video track. A missing
     * value, an audio-only file, or any Error or Exception while opening the file all give false.
     */
    private boolean checkforValidFiles(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            Log.i("hasVideo", "" + hasVideo);
            boolean isVideo = "yes".equals(hasVideo);
            if (isVideo) {
                return true;
            }

        } catch (Error | Exception e) {
            // unreadable files are treated as invalid
        } finally {
            // Releases the retriever on every path, including after the early return, so native
            // resources are not held across the scan.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter = null;
        }
        if (images != null) {
            images = null;
        }
        if (galleryGridView != null) {
            galleryGridView = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }


    private class getVideosAsync extends AsyncTask<String, String, List<Uri>> {
        ProgressDialog ringProgressDialog1;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ringProgressDialog1 = new ProgressDialog(GetAllVideos.this, R.style.MyAlertDialogStyle);
            ringProgressDialog1.setMessage(getResources().getString(R.string.please_wait));
            ringProgressDialog1.setCancelable(false);
            ringProgressDialog1.setIndeterminate(true);
            ringProgressDialog1.show();
        }

        @Override
        public List<Uri> doInBackground(String... strings) {

            // Also stores the list in the field so onDestroy can drop it.
            images = getAllVideosThumbnails();
            return images;
        }

        @Override
        public void onPostExecute(List<Uri> videos) {
            super.onPostExecute(videos);

            ringProgressDialog1.dismiss();
            // The list comes from getAllVideosThumbnails, which never returns null. The grid and
            // the "no video" text are shown in turn, exactly one at a time.
            if (videos.size() > 0) {
                galleryGridView.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_video).setVisibility(View.GONE);
                adapter = new ImageVideoAdapter(GetAllVideos.this, videos);
                galleryGridView.setAdapter(adapter);


            } else {
                findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                galleryGridView.setVisibility(View.GONE);
            }

        }
    }
}
