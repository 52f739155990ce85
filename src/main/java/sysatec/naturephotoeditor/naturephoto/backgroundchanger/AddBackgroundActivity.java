package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sysatec.naturephotoeditor.naturephoto.ExtraCrop.MultiTouchListener1;
import sysatec.naturephotoeditor.naturephoto.R;

/**
 * The paste screen: the cut-out shows in a FilterImageview over a background picture, where it is
 * moved, scaled, filtered, faded and flipped, and save writes both together as one JPEG.
 */
public class AddBackgroundActivity extends Activity implements View.OnClickListener {

    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_BACKGROUND = 2;

    private RelativeLayout main_rel;
    private ImageView bg_img;
    private FilterImageview filter_img;
    private SeekBar brightness_seekbar, contrast_seekbar, saturation_seekbar;
    private int width, height;

    Typeface ttf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_background);

        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(ttf, Typeface.BOLD);

        main_rel = (RelativeLayout) findViewById(R.id.main_rel);
        bg_img = (ImageView) findViewById(R.id.bg_img);
        filter_img = (FilterImageview) findViewById(R.id.filter_img);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // The plain tile shows until a background is picked.
        bg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tbg, width, height));
        filter_img.setOnTouchListener(new MultiTouchListener1());

        brightness_seekbar = (SeekBar) findViewById(R.id.brightness_seekbar);
        contrast_seekbar = (SeekBar) findViewById(R.id.contrast_seekbar);
        saturation_seekbar = (SeekBar) findViewById(R.id.saturation_seekbar);
        // The filters run when a thumb is released, with the values of all three bars.
        SeekBar.OnSeekBarChangeListener filterListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filter_img.setBrSeekVal(brightness_seekbar.getProgress());
                filter_img.setCoSeekVal(contrast_seekbar.getProgress());
                filter_img.setSaSeekVal(saturation_seekbar.getProgress());
                filter_img.applyFilters();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        };
        brightness_seekbar.setOnSeekBarChangeListener(filterListener);
        contrast_seekbar.setOnSeekBarChangeListener(filterListener);
        saturation_seekbar.setOnSeekBarChangeListener(filterListener);

        ((SeekBar) findViewById(R.id.opacity_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filter_img.setOpacityVal(progress);
            }
        });

        // From MainActivity the picture to paste is picked first; after FeatherActivity's save it
        // is the feathered cut-out.
        if (getIntent().getBooleanExtra("fromMain", false)) {
            startActivityForResult(pickImageIntent(), SELECT_PICTURE);
        } else {
            filter_img.setOrgBit(FeatherActivity.bitmap);
        }
    }

    private Intent pickImageIntent() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        return i;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_bg) {
            startActivityForResult(pickImageIntent(), SELECT_BACKGROUND);
        } else if (id == R.id.btn_flip) {
            filter_img.setFlip();
        } else if (id == R.id.save_image_btn) {
            saveImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a picture to paste the screen has nothing to show, so it closes.
        if (resultCode != RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                finish();
            }
            return;
        }
        Bitmap picked = ImageUtils.getResampleImageBitmap(data.getData(), this, Math.max(width, height));
        if (picked == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            if (requestCode == SELECT_PICTURE) {
                finish();
            }
        } else if (requestCode == SELECT_PICTURE) {
            filter_img.setOrgBit(picked);
        } else {
            bg_img.setImageBitmap(picked);
        }
    }

    /**
     * Draws main_rel, the background with the cut-out over it as the screen shows them, into one
     * JPEG in DCIM/Nature Photo Editor, the folder FeatherActivity saves to, then opens sharing.
     */
    private void saveImage() {
        File output_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Nature Photo Editor");
        if (!output_file.exists() && !output_file.mkdirs()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_error), Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(output_file, "Photo_" + System.currentTimeMillis() + ".jpg");
        Bitmap result = Bitmap.createBitmap(main_rel.getWidth(), main_rel.getHeight(), Bitmap.Config.ARGB_8888);
        main_rel.draw(new Canvas(result));
        try (FileOutputStream outStream = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.resolution_error_title), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            result.recycle();
        }
        startActivity(new Intent(this, ShareActivity.class).putExtra("path", file.getPath()));
    }
}
