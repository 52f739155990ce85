package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sysatec.naturephotoeditor.naturephoto.ExtraCrop.MultiTouchListener1;
import sysatec.naturephotoeditor.naturephoto.R;

/**
 * Shows the picture given as the intent's data (a content or file Uri, or a bare path) inside a
 * crop frame, where it is moved with one finger and scaled with two. Done saves what the frame
 * shows into the temp folder that MainActivity empties and returns that file's Uri; back returns
 * RESULT_CANCELED.
 */
public class CropActivity extends Activity {

    private Bitmap bitmap;
    private FrameLayout cropFrame;
    Typeface ttf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Decoded no larger than the screen, the size the eraser works at.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        bitmap = ImageUtils.getResampleImageBitmap(getIntent().getData(), this, Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels));
        if (bitmap == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        ImageView cropImg = (ImageView) findViewById(R.id.crop_img);
        cropImg.setImageBitmap(bitmap);
        cropImg.setOnTouchListener(new MultiTouchListener1());
        cropFrame = (FrameLayout) findViewById(R.id.crop_frame);

        // Once the area is laid out, the frame takes the picture's shape fitted inside it, so
        // done without a move or pinch returns the whole picture.
        final View area = findViewById(R.id.crop_area);
        area.post(new Runnable() {
            @Override
            public void run() {
                float[] dim = ImageUtils.getResizeDim(bitmap.getWidth(), bitmap.getHeight(),
                        area.getWidth() - area.getPaddingLeft() - area.getPaddingRight(),
                        area.getHeight() - area.getPaddingTop() - area.getPaddingBottom());
                ViewGroup.LayoutParams lp = cropFrame.getLayoutParams();
                lp.width = Math.round(dim[0]);
                lp.height = Math.round(dim[1]);
                cropFrame.setLayoutParams(lp);
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    /**
     * Draws the frame at the decoded picture's scale, without its tiles, so the parts the picture
     * leaves empty stay transparent in the PNG.
     */
    private void saveCrop() {
        float scale = (float) bitmap.getWidth() / cropFrame.getWidth();
        Bitmap crop = Bitmap.createBitmap(Math.round(cropFrame.getWidth() * scale),
                Math.round(cropFrame.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        canvas.scale(scale, scale);
        Drawable tiles = cropFrame.getBackground();
        cropFrame.setBackground(null);
        cropFrame.draw(canvas);
        cropFrame.setBackground(tiles);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Nature Photo Editor/" + ".temp");
        dir.mkdirs();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
