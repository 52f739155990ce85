/*
 * Lists the files directly inside DCIM/Nature Photo Editor, sorts them newest first and shows them
 * in a grid. When the list is empty, the empty-state text is shown instead. Grid cells decode
 * their picture lazily into a per-position cache sized from the sorted list, so the list must be
 * complete before the adapter is set. A tap sends that file's absolute path to ShareActivity, with
 * a flag telling it whether to draw the transparency tiles.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sysatec.naturephotoeditor.naturephoto.R;

/**
 * My pictures: the pictures saved in DCIM/Nature Photo Editor, newest first. The .temp folder
 * and any other folder are left out. Tapping one opens it in ShareActivity.
 */
public class My_Creation_Activity extends Activity {

    private final List<File> pictures = new ArrayList<File>();
    Typeface ttf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why these lines
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);
        TextView noPictures = (TextView) findViewById(R.id.txt_no_pictures);
        noPictures.setTypeface(ttf);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Nature Photo Editor");
        // listFiles returns null when the folder does not exist yet or cannot be read, and the
        // check leaves the list empty in that case.
        File fList[] = dir.listFiles();
        if (fList != null) {
            for (File f : fList) {
                // Only plain files are kept, which leaves out the .temp folder and any other
                // subfolder.
                if (f.isFile()) {
                    pictures.add(f);
                }
            }
        }
        Collections.sort(pictures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort descending. If a was modified at 2000 and b at
                // 1000, Long.compare(1000, 2000) is negative, so a comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        if (pictures.isEmpty()) {
            noPictures.setVisibility(View.VISIBLE);
        }

        // A third of the screen width is used as both the cell height and the decode size. A 1080
        // px wide screen gives 360.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        // Each picture decoded the first time its cell shows, so scrolling back decodes no file again.
        final Bitmap[] thumbnails = new Bitmap[pictures.size()];
        GridView grid = (GridView) findViewById(R.id.grid_pictures);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) convertView;
                // A recycled view already has its layout params and scale type, so these are set
                // only on a newly created view.
                if (img == null) {
                    img = new ImageView(My_Creation_Activity.this);
                    img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                if (thumbnails[position] == null) {
                    thumbnails[position] = ImageUtils.getResampleImageBitmap(Uri.fromFile(pictures.get(position)), My_Creation_Activity.this, cellSize);
                }
                img.setImageBitmap(thumbnails[position]);
                return img;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position).getAbsolutePath();
                Intent intent = new Intent(My_Creation_Activity.this, ShareActivity.class);
                intent.putExtra("path", path);
                // The transparency tiles are shown behind a PNG, which may have cut-out parts.
                intent.putExtra("showTbg", path.endsWith(".png"));
                startActivity(intent);
            }
        });
    }
}
