/*
 * Shows the cutout made in EraserActivity over a tiled drawable background, lets a seek bar soften
 * its edges, and saves the result at close to the source image's resolution. Softening blurs the
 * cutout's alpha, builds a shrunk and a grown copy of that mask, and uses SRC_IN draws to cut the
 * full original image by both. Saving runs on a worker thread behind a modal progress dialog. The
 * cutout is upscaled to a resampled copy of the source, masked, written as PNG or JPEG under the
 * public DCIM folder, and retried at 90% size after an out-of-memory error. The static bitmap
 * holds the current preview; it is replaced during a save and restored afterward, and the
 * showDialog flag set by a successful save decides which screen the dismiss listener opens.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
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

@SuppressWarnings("deprecation")
public class FeatherActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Current preview image, shared statically; saves overwrite it with the full-size masked
	 * result and then rebuild it from EraserActivity.bitmap.
	 */
	public static Bitmap bitmap;
	/**
	 * Source image resampled so its longer side matches the cutout's longer side;
	 * processBlurEffect rescales it to the cutout's size and takes its colours from it.
	 */
	private Bitmap orgBit;
    /**
     * Last requested output size; saveBitmap and savePNGImage set it to the size in use.
     */
    public static int dimension;
	public String filename;
	/**
	 * inPNG chooses the file format and the save routine; gotoShare chooses the dismiss action and
	 * the progress text.
	 */
	public boolean gotoShare = true, inPNG = true;
	/**
	 * stopRetry ends the shrinking-retry recursion after a failure other than out-of-memory.
	 */
	public boolean rflag1, rflag2, stopRetry;
	public Bitmap logo = null;
	public ImageView tbg_img, main_img;
	public int width, height;
    /**
     * Set true only when a save writes and closes its file; the progress dialog's dismiss listener
     * reads it.
     */
    public boolean showDialog = false;
	
	Typeface ttf;

    private RelativeLayout main_rel;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before any save, because saveJPGImage checks its isAdsDisabled flag twice.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_feather);

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		tbg_img = (ImageView) findViewById(R.id.tbg_img);
		main_img = (ImageView) findViewById(R.id.main_img);

        main_rel = (RelativeLayout) findViewById(R.id.main_rel);

		try {
            int reqwidth = 0;
            // Uses the longer side of the cutout, e.g. 1200x1600 gives 1600, so the resampled
            // original covers the same area.
            if (EraserActivity.orgBitWidth > EraserActivity.orgBitHeight) {
                reqwidth = EraserActivity.orgBitWidth;
            } else {
                reqwidth = EraserActivity.orgBitHeight;
            }

            orgBit = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, reqwidth);

			bitmap = EraserActivity.bitmap;

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			height = metrics.heightPixels;
			width = metrics.widthPixels;

			// The tiled background fills the screen width by the screen height minus 105dp.
			height -= ImageUtils.dpToPx(this, 105);
			dimension = width;

            int resid = R.drawable.tbg;

			// curBgType 1 to 6 picks one of six tile drawables; any other value keeps the default
			// tbg.
			if (EraserActivity.curBgType == 1) {
				resid = R.drawable.tbg;
			} else if (EraserActivity.curBgType == 2) {
				resid = R.drawable.tbg1;
			} else if(EraserActivity.curBgType == 3) {
				resid = R.drawable.tbg2;
			} else if(EraserActivity.curBgType == 4) {
				resid = R.drawable.tbg3;
			} else if (EraserActivity.curBgType == 5) {
				resid = R.drawable.tbg4;
			} else if (EraserActivity.curBgType == 6) {
				resid = R.drawable.tbg5;
			}
            final int finalBgResId = resid;

            // Posted so it runs on the UI thread after onCreate returns; it has its own catch
            // because the outer try has already exited by then.
            main_rel.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(FeatherActivity.this, finalBgResId, width, height));
                        main_img.setImageBitmap(bitmap);
                    }catch (Error | Exception e){
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

			// Lets the user move and scale the cutout on top of the background.
			main_img.setOnTouchListener(new MultiTouchListener1());

			seekBar = (SeekBar) findViewById(R.id.seekbar);
			seekBar.setProgress(0);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Progress 0 restores the unblurred cutout directly, since BlurMaskFilter does
					// not accept a radius of 0.
					if (seekBar.getProgress() == 0) {
                        bitmap = EraserActivity.bitmap;
                        main_img.setImageBitmap(bitmap);
                    } else {
						// Blurs from EraserActivity.bitmap, not from the current preview, so
						// moving the slider again does not stack blurs.
						processingBitmap_Blur(EraserActivity.bitmap, seekBar.getProgress());
                    }

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
            TextView headerText = (TextView) findViewById(R.id.headertext);
            headerText.setTypeface(ttf, Typeface.BOLD);

            TextView txt_smooth = (TextView) findViewById(R.id.txt_smooth);
            txt_smooth.setTypeface(ttf);
        }catch (Error | Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			finish();
        }
	}

    // Holds the "isAdsDisabled" flag
    SharedPreferences remove_ad_pref;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.save_image_btn) {
			inPNG = true;
			stopRetry = false;
			gotoShare = false;
			try {
				// Only the source's dimensions are read here; the longer one becomes the target
				// size, e.g. 3000x4000 gives 4000.
				BitmapFactory.Options options = ImageUtils.getBitmapDims(EraserActivity.selectedImageUri, this);
				int imagewidth = options.outWidth;
				int imageheight = options.outHeight;
				int reqwidth = 0;
				if (imagewidth > imageheight) {
					reqwidth = imagewidth;
				} else {
					reqwidth = imageheight;
				}
				saveBitmap(reqwidth);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog, saves on a worker thread, and lets the dialog's
	 * dismiss listener act on the outcome through showDialog.
	 */
	public void saveBitmap(final int size){ //gotoShare false for background blend
        dimension = size;
        // Cleared first so a failed save cannot reuse the success flag from an earlier run.
        showDialog = false;
        String textMessage = "";
        if(gotoShare){
            textMessage = getResources().getString(R.string.save_image_);
        }else{
            textMessage = getResources().getString(R.string.processing_image);
        }

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(ImageUtils.getSpannableString(this, ttf, textMessage));
        pd.setIndeterminate(false);
        pd.setCancelable(false);
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    File output_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Nature Photo Editor");
                    if (output_file.exists() || output_file.mkdirs()) {
                        String fileBaseName, saveFile = "";
                        // The millisecond timestamp gives each save its own file name.
                        fileBaseName = "Photo_" + System.currentTimeMillis();

                        if (FeatherActivity.this.inPNG) {
                            saveFile = fileBaseName + ".png";
                        } else {
                            saveFile = fileBaseName + ".jpg";
                        }
                        FeatherActivity.this.filename = output_file.getPath() + File.separator + saveFile;

                        File file = new File(FeatherActivity.this.filename);
                        if (FeatherActivity.this.inPNG) {
                            savePNGImage(file, size);
                            pd.dismiss();

                        } else {
                            saveJPGImage(file, size);
                            pd.dismiss();
                        }

                        Thread.sleep(1000);
                        pd.dismiss();

                    }else{
                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Dismissed again on every path, including exceptions, so the modal dialog never
                // stays on screen.
                pd.dismiss();

            }
        }).start();
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Success goes to ShareActivity when gotoShare is set, otherwise to
                // AddBackgroundActivity. Failure shows the resolution alert only when gotoShare is
                // set.
                if(showDialog){
                    if (gotoShare) {
                        startActivity(new Intent(FeatherActivity.this, ShareActivity.class).putExtra("path", filename).putExtra("showTbg", FeatherActivity.this.inPNG));
                    } else {
                        startActivity(new Intent(FeatherActivity.this, AddBackgroundActivity.class));
                    }
                }else{
                    if(gotoShare) {
                        // Picks the device-default dialog theme on API 14 and above, otherwise the
                        // older dialog theme.
                        int alertStyle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog;
                        AlertDialog alertDialog = new AlertDialog.Builder(FeatherActivity.this, alertStyle)
                                .setTitle(getResources().getString(R.string.resolution_error_title))
                                .setMessage(getResources().getString(R.string.rsolution_error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .create();
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                        alertDialog.show();
                    }
                }
            }
        });
    }

	/**
	 * Resamples the source to size, masks the upscaled cutout over it and writes a PNG. Calls
	 * itself at 90% of the size until it succeeds or stopRetry is set.
	 */
	public void savePNGImage(File file, int size) {
		dimension = size;
		Log.i("texting", "In savePNGImage "+dimension);
		Bitmap out = null;
		FileOutputStream outStream = null;
		try {
			out = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, size);
			// The preview is stretched to the resampled source's exact size so that bitmapmasking
			// pairs pixels one to one.
			bitmap = Bitmap.createScaledBitmap(bitmap, out.getWidth(), out.getHeight(), true);
			bitmap = ImageUtils.bitmapmasking(out, bitmap);
			out.recycle();
            if(!file.exists()){
                file.createNewFile();
            }

			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
			// Set only after compress and close succeed. This flag both stops the retry and
			// triggers the success branch of the dismiss listener.
			showDialog = true;
			// Asks the media scanner to index the new file so it appears in galleries.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(file)));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError "+e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			stopRetry = true;
		} finally {

			try {
				Log.i("texting", "In Finally");
				if (outStream != null) {
					outStream.close();
				}
				if (out != null) {
					out.recycle();
					out = null;
				}
				
				// bitmap now holds the full-size masked output, so the preview is rebuilt at the
				// seek bar's current blur.
				if(seekBar.getProgress() == 0){
                    bitmap = EraserActivity.bitmap;
				}else{
                    bitmap = processBlurEffect(EraserActivity.bitmap,seekBar.getProgress());
				}
				
				// Retries at 90% of the size until a save succeeds or a failure other than memory
				// sets stopRetry, e.g. 4000, 3600, 3240. The retry runs after bitmap is restored
				// above, so it starts again from the preview bitmap.
				if(!stopRetry && !showDialog){ // saving failed, retry at a smaller size
					savePNGImage(file, (int)(size*.9f));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same flow as savePNGImage, but the result is flattened onto white, may get a logo in the
	 * bottom-right corner, and is written as JPEG.
	 */
	public void saveJPGImage(File file, int size) {

		Log.i("texting", "In saveJPGImage "+size);
		Bitmap out = null;
		FileOutputStream outStream = null;
		try {
			out = ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, this, size);

			float width = out.getWidth();
			float height = out.getHeight();

			float logoWidth = logo.getWidth();
			float logoHeight = logo.getHeight();

			// The aspect ratios let a shrunk logo keep its proportions, e.g. a 400x100 logo on a
			// 300-wide image becomes 300x75.
			float ratiologoWidth = logoWidth / logoHeight;
			float ratiologoHeight = logoHeight / logoWidth;

			bitmap = Bitmap.createScaledBitmap(bitmap, out.getWidth(), out.getHeight(), true);

			bitmap = ImageUtils.bitmapmasking(out, bitmap);
			out.recycle();
			if(remove_ad_pref.getBoolean("isAdsDisabled", false) == false) {
                // Width is checked first; the height branch runs only when the width already fits.
                if (logoWidth > width) {
                    logoWidth = width;
                    logoHeight = ratiologoHeight * width;
                    logo = Bitmap.createScaledBitmap(logo, (int) logoWidth, (int) logoHeight, false);
                } else if (logoHeight > height) {
                    logoHeight = height;
                    logoWidth = ratiologoWidth * height;
                    logo = Bitmap.createScaledBitmap(logo, (int) logoWidth, (int) logoHeight, false);
                }
            }

			// JPEG has no alpha, so transparent areas are first filled with white.
			Bitmap temp_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			Canvas canvas = new Canvas(temp_bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0f, 0f, null);
            // The logo is only drawn while ads are enabled
            if(remove_ad_pref.getBoolean("isAdsDisabled", false) == false) {
                // Anchored to the bottom-right corner using the resampled source's width and
                // height.
                canvas.drawBitmap(logo, width - logo.getWidth(), height - logo.getHeight(), null);
            }

            if(!file.exists()){
                file.createNewFile();
            }

			outStream = new FileOutputStream(file);
			temp_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			temp_bitmap.recycle();
			logo.recycle();

			showDialog = true;
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(file)));

		} catch (IOException e) {
			// Only IOException stops the retry here; out-of-memory falls through to a smaller
			// retry.
			e.printStackTrace();
			stopRetry = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError "+e.getMessage());
		
		}finally{
			try {

				Log.i("texting", "In Finally");
				if (outStream != null) {
					outStream.close();
				}
				if (out != null) {
					out.recycle();
					out = null;
				}
				
				if(seekBar.getProgress() == 0){
					bitmap = EraserActivity.bitmap;
				}else{
					bitmap = processBlurEffect(EraserActivity.bitmap,seekBar.getProgress());
				}
				
				// Same 90% shrink rule as the PNG path.
				if(!stopRetry && !showDialog){ // saving failed, retry at a smaller size
					saveJPGImage(file, (int)(size*.9f));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}     
		}
	}

	/**
	 * Blurs on a worker thread behind a modal dialog. The preview is swapped when the dialog is
	 * dismissed, on the UI thread.
	 */
	public void processingBitmap_Blur(final Bitmap src, final int blur) {
		String textMessage = getResources().getString(R.string.processing_image);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(ImageUtils.getSpannableString(this, ttf, textMessage));
		pd.setIndeterminate(false);
		pd.setCancelable(false);
		pd.show();

		// The one-element array lets the worker hand its result to the listener, since an
		// anonymous class can only capture final locals.
		final Bitmap[] resultHolder1 = new Bitmap[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				resultHolder1[0] = processBlurEffect(src, blur);
				pd.dismiss();
			}
		}).start();
		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Assigns the static bitmap and shows it in one step. A failed blur yields null
				// here.
				main_img.setImageBitmap(bitmap = resultHolder1[0]);
			}
		});
	}

	/**
	 * Takes colours from orgBit and alpha from both blurred masks, so edges fade while the pixels
	 * are rebuilt from the full original image. Returns null on any exception or out-of-memory
	 * error.
	 */
	public Bitmap processBlurEffect(Bitmap src, int blur) {
		Bitmap resultBitmap = null;
		try {
			resultBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
			// Rescaled to src's size on every call so the SRC_IN draws line up pixel for pixel.
			orgBit = Bitmap.createScaledBitmap(orgBit, src.getWidth(), src.getHeight(), false);
			Bitmap[] bmp = getBlurAlpha(src, blur);
			Canvas canvas = new Canvas();
			canvas.setBitmap(resultBitmap);
			Paint paint2 = new Paint();
			paint2.setAntiAlias(true);
			// The grown mask is drawn first, then orgBit with SRC_IN keeps the original's colours
			// only where that mask has alpha.
			canvas.drawBitmap(bmp[1], 0, 0, paint2);
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(orgBit, 0, 0, paint2);
			Bitmap resultBitmap1 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
			canvas.setBitmap(resultBitmap1);
			paint2 = new Paint();
			paint2.setAntiAlias(true);
			// The second pass multiplies in the shrunk mask, so the result's alpha is the product
			// of both masks.
			canvas.drawBitmap(bmp[0], 0, 0, paint2);
			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(resultBitmap, 0, 0, paint2);
			bmp[0].recycle();
			bmp[1].recycle();
			return resultBitmap1;
		} catch (Exception | OutOfMemoryError ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the blurred alpha twice: index 0 shrunk inward by blur pixels, index 1 grown outward
	 * by blur pixels.
	 */
	public Bitmap[] getBlurAlpha(Bitmap mb, final int blur) {
		Bitmap res = Bitmap.createBitmap(mb.getWidth(), mb.getHeight(), mb.getConfig());
		// extractAlpha keeps only coverage. Drawn with the paint, it gets the paint's colour, and
		// only its alpha is used later under SRC_IN.
		Bitmap blurbmp = mb.extractAlpha();
		Canvas canvas = new Canvas();
		canvas.setBitmap(res);
		Paint paint2 = new Paint();
		paint2.setAntiAlias(true);
		// The blur radius in pixels equals the seek bar's progress.
		paint2.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
		canvas.drawBitmap(blurbmp, 0, 0, paint2);
		return new Bitmap[] {
				getresizedAlpha(res, blur),
				getresizedAlphaInc(res, blur)
		};
	}

	/**
	 * Shrinks the mask by 2*blur on each axis and centres it, e.g. 1000x800 at blur 10 becomes
	 * 980x780 drawn at (10,10). A blur of half a side or more leaves no positive size, so
	 * createScaledBitmap throws and processBlurEffect returns null.
	 */
	public Bitmap getresizedAlpha(Bitmap res, int blur){
		Bitmap resultBitmap = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
		int res_width = res.getWidth() - (2 * blur);
		int res_height = res.getHeight() - (2 * blur);
		res = Bitmap.createScaledBitmap(res, res_width, res_height, true);
		Canvas canvas1 = new Canvas();
		canvas1.setBitmap(resultBitmap);
		canvas1.drawBitmap(res, blur, blur, null);
		return resultBitmap;
	}

	public Bitmap getresizedAlphaInc(Bitmap res, int blur){
		Bitmap resultBitmap = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
		// Enlarges by 2*blur and draws at (-blur,-blur) so the excess is cropped evenly, e.g. 1000
		// wide at blur 10 becomes 1020 with 10 pixels cut from each edge.
		int res_width = res.getWidth() + (2 * blur);
		int res_height = res.getHeight() + (2 * blur);
		res = Bitmap.createScaledBitmap(res, res_width, res_height, true);
		Canvas canvas1 = new Canvas();
		canvas1.setBitmap(resultBitmap);
		canvas1.drawBitmap(res, -blur, -blur, null);
		return resultBitmap;
	}

	/**
	 * Also read by both save methods to rebuild the preview at the chosen blur.
	 */
	private SeekBar seekBar;

	@Override
    public void onDestroy(){
		if(orgBit!=null){
			orgBit.recycle();
			orgBit=null;
		}
        if(logo!= null){
            logo.recycle();
            logo = null;
        }
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
