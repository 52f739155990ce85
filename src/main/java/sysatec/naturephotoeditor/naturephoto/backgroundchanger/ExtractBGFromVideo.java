/*
 * Plays a video and lets the user pick one frame from around the playback position, then sends
 * that frame through a crop screen and an erase screen. onCreate reads the video's size, length,
 * rotation and frame rate with a MediaMetadataRetriever that later steps reuse. The frame button
 * runs GetFrames, which takes times from getPositions, decodes scaled frames into imagearray and
 * opens showImageInDialog with a pager over them. Saving decodes the chosen time again at full
 * size, writes it to a temp file and starts CropActivity, whose result goes on to EraserActivity.
 * cleanup drops the shared frame lists and bitmap and releases the player.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import sysatec.naturephotoeditor.naturephoto.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ExtractBGFromVideo extends Activity {
    CustomPagerAdapter mCustomPagerAdapter;
    DetailViewPager1 mViewPager;
    public Uri selectedImageUri;
    ProgressDialog progress_dialog;
    Typeface ttf;
    int screen_width, screen_height;
    ImageButton back;
    RelativeLayout getFrame;
    TextView header;
    public PlayerManager player;
    RelativeLayout videoView;
    String path;
    /**
     * Raw metadata strings; width, height and duration are parsed again wherever numbers are
     * needed, and rotation is compared as text with "0".
     */
    String video_width, video_height, total_duration, frameRate, rotation;
    String filename;
    MediaMetadataRetriever retriever;
    Bitmap extractedFrame = null;
    int width_video, height_video;
    /**
     * nw_width and nw_height fit the player to the screen; dialogwidth and dialogHeight bound the
     * frame preview inside the picker dialog.
     */
    int nw_width, nw_height, dialogwidth, dialogHeight;
    /**
     * dimen fits the video to the screen area and dimenDialog1 fits it to the dialog area; entry 0
     * is used as the width and entry 1 as the height.
     */
    float[] dimen, dimenDialog, dimenDialog1;
    /**
     * positions holds the millisecond times GetFrames samples; framePositions and imagearray are
     * filled together in the same order, so index i of one pairs with index i of the other.
     * cleanup nulls all three.
     */
    ArrayList<Long> positions;
    ArrayList<Long> framePositions;
    ArrayList<Bitmap> imagearray;
    private PlayerView playerView;
    private TextView[] dots;
    /**
     * Request code that lets onActivityResult recognise the crop result.
     */
    private static final int IMAGE_CROP = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_video);

        init();

        path = getIntent().getStringExtra("path");


        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            screen_height = displayMetrics.heightPixels;
            screen_width = displayMetrics.widthPixels;
            // The player is fitted into the screen height less 50 dp.
            screen_height = screen_height - ImageUtils.dpToPx(this, 50);
            dialogwidth = screen_width;
            // The preview is bounded by 90% of the screen height less 150 dp; on a 2000 px tall
            // screen where 150 dp is 300 px this gives 1800 - 300 = 1500 px.
            dialogHeight = (int) (displayMetrics.heightPixels * 0.9f) - ImageUtils.dpToPx(this, 150);

            // If the video cannot be read or its dimensions parsed, the catch below shows the error
            // toast and closes the activity. Without a frame rate, frames over duration stand in.
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            video_width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            video_height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            total_duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            if (frameRate == null)
                frameRate = "" + Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)) * 1000 / Float.parseFloat(total_duration);
            // parseInt throws on a null width or height, so a video without readable dimensions
            // also ends in the catch.
            width_video = Integer.parseInt(video_width);
            height_video = Integer.parseInt(video_height);
            dimen = ImageUtils.getResizeDim(width_video, height_video, screen_width, screen_height);
            dimenDialog1 = ImageUtils.getResizeDim(width_video, height_video, dialogwidth, dialogHeight);
            nw_width = (int) dimen[0];
            nw_height = (int) dimen[1];
            // Only minimum sizes are set, so the layout can still make the player larger than
            // nw_width by nw_height.
            playerView.setMinimumWidth(nw_width);
            playerView.setMinimumHeight(nw_height);
        } catch (Error | Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_error), Toast.LENGTH_SHORT)
                    .show();
            // finish only schedules the close; the rest of onCreate still runs, including the back
            // listener below.
            finish();
        }


        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Releases the player and frames before closing; onDestroy calls cleanup again,
                // and by then every field except the player is already null.
                cleanup();
                finish();
            }
        });


    }

    private void init() {
        ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        videoView = findViewById(R.id.videoView1);
        playerView = findViewById(R.id.player_view);
        getFrame = findViewById(R.id.btn_frame);
        back = findViewById(R.id.btn_back);
        header = findViewById(R.id.headertext);
        getFrame.setOnClickListener(getFrameListener);
        header.setTypeface(ttf, Typeface.BOLD);
        TextView txt_get_frame = findViewById(R.id.btn_frame1);
        txt_get_frame.setTypeface(ttf);
        // Created here but given the view and video path only in onResume, through player.init.
        player = new PlayerManager(this);
    }

    View.OnClickListener getFrameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (player != null) {
                // Each tap starts a new GetFrames task, whose onPreExecute replaces imagearray and
                // framePositions with new lists.
                new GetFrames().execute();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_frame), Toast.LENGTH_SHORT)
                        .show();
            }

        }
    };

    @Override
    public void onBackPressed() {
        cleanup();
        finish();
        super.onBackPressed();
    }

    // Up to five positions before and after the center, spaced by offset seconds, clamped to the video length
    public ArrayList<Long> getPositions(long center, float offset) {
        ArrayList<Long> posArr = new ArrayList<>();
        float offsetMs = offset * 1000;
        // Duration in milliseconds, truncated to whole ms, is the upper bound for later steps.
        int durat = (int) Float.parseFloat(total_duration);
        Log.i("posArr", center + ".." + offset + ".." + offsetMs + ".." + durat);
        long posCentreCurrent = center;
        // With center 1000 and offsetMs 300, steps 0 to 4 give 700, 400 and 100, then -200 and
        // -500, which are skipped although the running value keeps falling. Step 5 adds 1000 and
        // resets the running value, and steps 6 to 10 add 1300 up to 2500 while each stays within
        // the duration. Sorting then yields 100, 400, ..., 2500, nine entries.
        for (int i = 0; i <= 10; i++) {
            if (i < 5) {
                posCentreCurrent = (long) (posCentreCurrent - offsetMs);
                if (posCentreCurrent >= 0) {
                    posArr.add(posCentreCurrent);
                }
            }
            if (i == 5) {
                posArr.add(center);
                posCentreCurrent = center;
            }
            if (i > 5) {

                long posNext = (long) (posCentreCurrent + offsetMs);
                // A step past the end is skipped and posCentreCurrent is left unchanged, so every
                // later step retries the same value and is skipped too.
                if (posNext <= durat) {
                    posArr.add(posNext);
                    posCentreCurrent = posNext;
                }

            }
        }
        // The earlier times are added in descending order, so sorting puts all entries in time
        // order, which is the order of the pager pages. A zero offset with center inside the
        // duration yields eleven copies of center.
        Collections.sort(posArr);
        return posArr;
    }

    public void shownoFrameDialog() {
        // Tells the user that no frame could be taken; it is not cancelable, so only the OK button
        // closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.no_frame_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView header_txt = dialog.findViewById(R.id.headertext);
        header_txt.setTypeface(ttf);

        TextView dialog_txt = dialog.findViewById(R.id.txt1);
        dialog_txt.setTypeface(ttf);

        Button okbtn = dialog.findViewById(R.id.ok_btn);
        okbtn.setTypeface(ttf);
        okbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        lp.dimAmount = 0.7f;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        // The params copied before show are applied afterwards, giving the dialog full parent
        // width, content height and a 0.7 dim behind it.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shows a non-cancelable progress dialog and writes bmp on a worker thread. Dismissing that
     * dialog starts the crop step once the file is written, or shows the directory error.
     */
    public void saveTemporaryBitmapToPath(final Bitmap bmp) {
        String save_txt = getResources().getString(R.string.processing_image);
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(ImageUtils.getSpannableString(this, ttf, save_txt));
        progress_dialog.setIndeterminate(false);
        progress_dialog.setCancelable(false);
        progress_dialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {

                    String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM).toString();

                    // A dot-prefixed folder under DCIM holds the single temporary image.
                    File f = new File(extStorageDirectory, "/Nature Photo Editor/.temp");
                    if (f.exists() || f.mkdirs()) {

                        filename = f.getPath() + File.separator + "Photo_temp.jpg";

                        File f1 = new File(filename);
                        // Any earlier temp file is deleted first, so each save replaces the same
                        // Photo_temp.jpg.
                        if (f1.exists())
                            f1.delete();
                        try (FileOutputStream out = new FileOutputStream(f1)) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A null filename tells the dismiss listener that the write failed.
                            filename = null;
                        }
                        // The dialog stays up one more second after the write; the dismiss that
                        // follows fires the listener below.
                        Thread.sleep(1000);

                        progress_dialog.dismiss();

                    } else {
                        // Only logs here; the user sees the error from the dismiss listener, which
                        // finds filename null.
                        Log.d("", getResources().getString(R.string.directory_error));
                        filename = null;
                        progress_dialog.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // filename is set on the worker thread before it dismisses the dialog, so this listener
        // reads the path of the file just written, or null when it could not be written.
        progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (filename == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.directory_error),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                // cleanup runs only after the worker has finished writing, so recycling
                // extractedFrame there cannot interrupt the write. It also releases the player.
                cleanup();
                // Uri.parse on a plain file path gives a URI with no scheme, and CropActivity
                // receives it as the intent data.
                selectedImageUri = Uri.parse(filename);
                Intent intent1 = new Intent(ExtractBGFromVideo.this, CropActivity.class);
                intent1.setData(selectedImageUri);
                startActivityForResult(intent1, IMAGE_CROP);
            }
        });

    }

    /**
     * Empties and drops the frame lists, the pager references and the picked bitmap, then releases
     * the player and requests garbage collection. Fields already null are skipped, so a repeated
     * call only repeats the player release and the gc request.
     */
    public void cleanup() {

        if (positions != null) {
            positions.clear();
            positions = null;
        }
        if (framePositions != null) {
            framePositions.clear();
            framePositions = null;
        }

        if (mCustomPagerAdapter != null) {
            mCustomPagerAdapter = null;
        }
        if (mViewPager != null) {
            mViewPager = null;
        }
        if (imagearray != null) {
            imagearray.clear();
            imagearray = null;

        }

        if (extractedFrame != null) {

            // recycle frees the pixel memory, so extractedFrame must not be drawn after this.
            extractedFrame.recycle();
            extractedFrame = null;
        }
        player.release();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the crop request moves on; a cancel or any other code leaves the
        // user on this screen.
        switch (resultCode) {
            case Activity.RESULT_OK:

                switch (requestCode) {

                    case IMAGE_CROP:
                        // The cropped image's URI from the result becomes the data of the
                        // EraserActivity intent.
                        selectedImageUri = data.getData();
                        Intent intent = new Intent(this, EraserActivity.class);
                        intent.setData(selectedImageUri);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }

                break;
            case Activity.RESULT_CANCELED:
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds one bullet per entry in imagearray on every page change, greying them all and
     * darkening the one at currentPage.
     */
    public void addBottomDots(int currentPage, LinearLayout layoutDots) {
        dots = new TextView[imagearray.size()];

        layoutDots.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setGravity(Gravity.CENTER);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(25);
            dots[i].setTextColor(Color.parseColor("#757575"));

            layoutDots.addView(dots[i]);
        }

        if (dots.length > 0) {
            try {
                // An index past the last dot falls back to darkening the first dot.
                dots[currentPage].setTextColor(Color.parseColor("#000000"));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                dots[0].setTextColor(Color.parseColor("#000000"));
            }

        }

    }

    /**
     * Builds the non-cancelable frame picker: a ViewPager over imagearray, page dots and the
     * video's full resolution as caption. positionList must hold the millisecond time of each
     * imagearray entry in the same order, because the save button looks up the current page index
     * in it.
     */
    public void showImageInDialog(int selectedPos, final ArrayList<Long> positionList) {
        final AlertDialog d = new AlertDialog.Builder(this).create();

        d.setCancelable(false);


        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_image, null);

        final LinearLayout lay_dotSlider = convertView.findViewById(R.id.image_lay);
        final LinearLayout layoutDots = convertView.findViewById(R.id.layoutDots);

        Button btn_no, btn_save;
        btn_no = convertView.findViewById(R.id.btn_no);
        btn_save = convertView.findViewById(R.id.btn_get);
        TextView txt_width = convertView.findViewById(R.id.txt_width);
        mViewPager = convertView.findViewById(R.id.pager_item);

        txt_width.setTypeface(ttf);
        btn_no.setTypeface(ttf);
        btn_save.setTypeface(ttf);

        // The page area takes the dialog-fit size, the same size GetFrames scaled each frame to.
        lay_dotSlider.getLayoutParams().width = (int) dimenDialog1[0];
        lay_dotSlider.getLayoutParams().height = (int) dimenDialog1[1];
        lay_dotSlider.requestLayout();
        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager.setAnimationEnabled(true);
        mViewPager.setFadeEnabled(true);
        mViewPager.setFadeFactor(0.6f);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // Opens on the page that GetFrames found for the playback position.
        mViewPager.setCurrentItem(selectedPos);
        addBottomDots(selectedPos, layoutDots);
        txt_width.setText(getResources().getString(R.string.captured_frame) + " (" + video_width + "*" + video_height
                + ")");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position, layoutDots);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
        });
        d.setView(convertView);

        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing without saving drops the lists; positionList is the framePositions list
                // passed by onPostExecute, so clearing it empties that field's list too.
                if (positions != null) {
                    positions.clear();
                    positions = null;
                }
                if (positionList != null) {
                    positionList.clear();

                }
                if (mCustomPagerAdapter != null) {
                    mCustomPagerAdapter = null;
                }
                if (mViewPager != null) {
                    mViewPager = null;
                }
                if (imagearray != null) {
                    imagearray.clear();
                    imagearray = null;

                }
                d.dismiss();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                try {
                    // The frame is decoded again from the video at full resolution instead of
                    // reusing the scaled preview. Times are kept in milliseconds and
                    // getFrameAtTime takes microseconds, so 1300 ms becomes 1300000.
                    extractedFrame = retriever.getFrameAtTime(positionList.get(mViewPager.getCurrentItem()) * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    // A rotation tag other than 0, such as 90, turns the frame by that many
                    // degrees before it is saved.
                    if (!rotation.equals("0")) {
                        extractedFrame = RotateBitmap(extractedFrame, Float.parseFloat(rotation));
                    }
                    saveTemporaryBitmapToPath(extractedFrame);
                } catch (Error | Exception e) {
                    e.printStackTrace();
                    shownoFrameDialog();
                }
            }
        });

        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is set up with the video path on every resume and reset on every pause.
        player.init(this, playerView, path);

    }

    @Override
    public void onPause() {

        super.onPause();
        player.reset();

    }

    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }

    /**
     * Rotates about the centre. Because createBitmap applies the matrix, a 90 degree turn of a
     * 1920x1080 frame returns a 1080x1920 bitmap, and the source bitmap is left as it is.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle, source.getWidth() / 2, source.getHeight() / 2);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Collects the frames, scaled to the dialog, and their positions around the current playback
     * position, with a cancelable horizontal progress dialog.
     */
    class GetFrames extends AsyncTask<String, String, Void> {
        /**
         * counter drives the progress bar; currentPosition becomes the index in positions of the
         * centre time; the cancel button sets isCanceled so that onPostExecute shows nothing.
         */
        int counter = 0;
        int currentPosition;
        long position;
        int totalduration;
        ProgressDialog progress_dialog;
        int frame_height = 0, frame_width = 0;
        boolean isCanceled = false;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            String save_txt = getResources().getString(R.string.fetching);
            progress_dialog = new ProgressDialog(ExtractBGFromVideo.this, R.style.MyAlertDialogStyle);
            progress_dialog.setMessage(ImageUtils.getSpannableString(ExtractBGFromVideo.this, ttf, save_txt));
            progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress_dialog.setIndeterminate(false);

            progress_dialog.setCancelable(false);
            progress_dialog.setProgressNumberFormat(null);
            // Fresh lists for this run; they are activity fields, so the pager and the save button
            // read what this task fills.
            imagearray = new ArrayList<>();
            framePositions = new ArrayList<>();
            position = player.getCurrentPositions();
            totalduration = (int) Float.parseFloat(total_duration);
            // A player position past the metadata duration is clamped to it, and getPositions also
            // uses that duration as its upper bound.
            if(position > totalduration){
                position = totalduration;
            }

            // The offset grows with the frame rate: 30 fps gives 30 / 1000 * 10 = 0.3 s, so
            // samples are 300 ms apart, and 60 fps gives 600 ms.
            positions = getPositions(position, (Float.parseFloat(frameRate) / 1000) * 10);
            frame_width = (int) dimenDialog1[0];
            frame_height = (int) dimenDialog1[1];
            progress_dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    ImageUtils.getSpannableString(ExtractBGFromVideo.this, ttf,
                            getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress_dialog.dismiss();
                            if (positions != null) {
                                positions.clear();
                                positions = null;
                            }
                            if (imagearray != null) {
                                imagearray.clear();
                                imagearray = null;
                            }
                            isCanceled = true;

                        }
                    });
            // Progress runs from 0 up to the number of sample times, with one step for each frame
            // decoded.
            progress_dialog.setMax(positions.size());
            progress_dialog.show();
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setPadding(6, 0, 6, 0);
            progress_dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(ContextCompat.getDrawable(ExtractBGFromVideo.this,
                    R.drawable.custombuttons));

        }

        @Override
        public Void doInBackground(String... params) {
            // Runs on a worker thread. Each sample time is decoded and scaled to the dialog-fit
            // size, and its time is appended to framePositions right after its bitmap, so the two
            // lists stay paired.
            for (int i = 0; i < positions.size(); i++) {
                try {
                    float pos = positions.get(i);
                    try {
                        counter = counter + 1;
                        // getPositions always adds the centre time, so this finds its index; pos
                        // is a float copy of the long time.
                        if (position == pos) {
                            currentPosition = i;
                        }
                        imagearray.add(Bitmap.createScaledBitmap(retriever.getFrameAtTime(positions.get(i) * 1000, MediaMetadataRetriever.OPTION_CLOSEST), frame_width, frame_height, true));
                        if (!rotation.equals("0")) {
                            framePositions.add(positions.get(i));
                        } else {
                            framePositions.add(positions.get(i));
                        }
                        progress_dialog.setProgress(counter);
                    } catch (OutOfMemoryError e) {

                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other exception ends the loop and keeps the frames decoded so far.
                    e.printStackTrace();
                    break;
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            progress_dialog.dismiss();
            // A cancelled run shows nothing. A null list, as left by the cancel button, or an
            // empty list shows the no-frame dialog; otherwise the picker opens at currentPosition
            // when that is not past the list size, or at page 0.
            if (isCanceled) {
                return;
            }
            if (imagearray == null) {
                shownoFrameDialog();
            } else if (imagearray.size() > 0) {
                if (currentPosition <= imagearray.size()) {
                    showImageInDialog(currentPosition, framePositions);
                } else {
                    showImageInDialog(0, framePositions);
                }

            } else {
                shownoFrameDialog();
            }

        }

    }

    /**
     * getCount and instantiateItem read the activity's imagearray at call time, so the pager shows
     * whatever list that field holds at that moment.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return imagearray.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page key, so an identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            SubsamplingScaleImageView imageView = itemView.findViewById(R.id.imageView);

            // Each page shows the preview bitmap at that index, which GetFrames has already scaled
            // to the dialog-fit size.
            imageView.setImage(ImageSource.bitmap(imagearray.get(position)));

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; the bitmap stays in imagearray, ready for when the page is
            // created again.
            container.removeView((View) object);
        }
    }

}
