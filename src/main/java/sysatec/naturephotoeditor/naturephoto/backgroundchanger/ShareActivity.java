/*
 * Shows the picture whose path arrives in the "path" extra. It is decoded at the screen's longer
 * side and, when "showTbg" is set, drawn over a screen-sized tiled background. The back button
 * finishes the activity. The share button hands the same file to a system chooser as a
 * read-granted content Uri.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import sysatec.naturephotoeditor.naturephoto.R;

/**
 * Shows a saved picture and shares it through the system chooser.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    private String path;

    Typeface ttf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);

        path = getIntent().getStringExtra("path");

        DisplayMetrics metrics = new DisplayMetrics();
        // These are the default display's pixels, used both for the tile area and for the decode
        // size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // A PNG may be transparent, so it is shown over the tiled background.
        if (getIntent().getBooleanExtra("showTbg", false)) {
            ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg, width, height));
        }
        ((ImageView) findViewById(R.id.main_img)).setImageBitmap(
                ImageUtils.getResampleImageBitmap(Uri.fromFile(new File(path)), this, Math.max(width, height)));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_share) {
            // The manifest's FileProvider hands the file to the receiving app as a content Uri.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // Without this grant, the receiving app could not open the content Uri.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
        }
    }
}
