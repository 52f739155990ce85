/*
 * Lets the user remove the background from one image. It decodes the image named by the launching
 * intent's data URI, pads it with a transparent border, and edits it in a DrawingView over a tiled
 * background. onCreate binds the views and, after a one-second delay, starts importImageFromUri,
 * whose worker thread decodes and sizes the bitmap; when the progress dialog is dismissed,
 * setImageBitmap builds the editor. onClick maps the tool buttons to DrawingView modes 0 to 4 and
 * calls setSelected to sync the seek bars and header. Saving cuts the border off, masks the result
 * with the original and leaves it in a static field before FeatherActivity starts.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import sysatec.naturephotoeditor.naturephoto.ExtraCrop.MultiTouchListener1;
import sysatec.naturephotoeditor.naturephoto.R;

public class EraserActivity extends Activity implements OnClickListener {

	private ImageButton back_btn, btn_brush, save_btn, btn_bg, btn_up;
	private RelativeLayout rel_down;
	public RelativeLayout lasso_btn_rel, zoom_btn_rel, erase_btn_rel, auto_btn_rel, restore_btn_rel;
	private RelativeLayout main_rel;
	public RelativeLayout outside_cut_lay, inside_cut_lay;
	public RelativeLayout rel_seek_container;
	public LinearLayout rel_instr;
	public RelativeLayout rel_instr1, rel_instr2;

	private LinearLayout lay_threshold_seek, lay_offset_seek, lay_lasso_cut;
	private SeekBar offset_seekbar, offset_seekbar1, offset_seekbar2, radius_seekbar, threshold_seekbar;
	public ImageView tbg_img;

	/**
	 * dv stays null until an import finishes and setImageBitmap runs; onClick and the seek-bar
	 * listeners check it, so they do nothing before then.
	 */
	public DrawingView dv;
	private Animation animSlideUp, animSlideDown;
	public Animation scale_anim;
	public RelativeLayout rel_down_btns, rel_up_btns, offset_seekbar_lay;
	private ImageView greenLayerView;
	public ImageButton undo_btn, redo_btn;
	public TextView txt_undo, txt_redo;
	public RelativeLayout rel_desc;

	public ImageButton erase_btn, zoom_btn, auto_btn, lasso_btn, restore_btn;
	TextView erase, zoom, auto, lasso, restore;
	TextView erase1, zoom1, auto1, lasso1, restore1;

	/**
	 * Display size in pixels, set in onCreate; each imported or derived bitmap is resized toward
	 * this size.
	 */
	public int width, height;
	/**
	 * Unpadded, mutable copy of the imported image at its size before the border was added; the
	 * green overlay and the save step's mask are built from it.
	 */
	public Bitmap orgBitmap;
	private ShaderView shaderView;
	private TextView txt_desc, headertext;

	public static BitmapShader patternBMPshader;
	public static Uri selectedImageUri;
	/**
	 * Size of orgBitmap; the save step scales the edited result back to exactly this size.
	 */
	public static int orgBitWidth;
	public static int orgBitHeight;
	/**
	 * Working bitmap: the decoded image after padding and resizing, given to dv and then recycled
	 * in setImageBitmap.
	 */
	public Bitmap b = null;
	public static Bitmap bgCircleBit;

	/**
	 * Holds the saved result when FeatherActivity is started; onDestroy recycles and clears it.
	 */
	public static Bitmap bitmap;

	/**
	 * Background tile state in the range 1 to 6, advanced in a cycle by changeBG; onCreate resets
	 * it to 1 to match the tile it shows.
	 */
	public static int curBgType = 1;
	Typeface ttf;
	/**
	 * btnArr and btnArr1 are parallel: index i in both is the same tool (auto, erase, restore,
	 * lasso, zoom) in the two button bars, and setSelected relies on that order.
	 */
	private View[] btnArr = new View[5];
	private View[] btnArr1 = new View[5];

	/**
	 * Set by the import worker thread on any failure and read in the progress dialog's dismiss
	 * listener to choose between reporting the error and building the editor.
	 */
	public boolean showDialog = false;

	private static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_eraser);

		animSlideUp = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		animSlideDown = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		scale_anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim);

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		initUI();

		txt_desc = (TextView) findViewById(R.id.txt_desc);
		headertext = (TextView) findViewById(R.id.headertext);
		headertext.setTypeface(ttf,Typeface.BOLD);
		
		TextView txt_offset = (TextView) findViewById(R.id.txt_offset);
		txt_offset.setTypeface(ttf);

		TextView txt_offset1 = (TextView) findViewById(R.id.txt_offset1);
		txt_offset1.setTypeface(ttf);

		TextView txt_offset2 = (TextView) findViewById(R.id.txt_offset2);
		txt_offset2.setTypeface(ttf);

		TextView txt_radius = (TextView) findViewById(R.id.txt_radius);
		txt_radius.setTypeface(ttf);

		TextView txt_threshold = (TextView) findViewById(R.id.txt_threshold);
		txt_threshold.setTypeface(ttf);

		TextView txt_inside = (TextView) findViewById(R.id.txt_inside);
		txt_inside.setTypeface(ttf);

		TextView txt_outside = (TextView) findViewById(R.id.txt_outside);
		txt_outside.setTypeface(ttf);

		erase = (TextView) findViewById(R.id.txt_erase);
		erase.setTypeface(ttf);

		auto = (TextView) findViewById(R.id.txt_auto);
		auto.setTypeface(ttf);

		lasso = (TextView) findViewById(R.id.txt_lasso);
		lasso.setTypeface(ttf);

		restore = (TextView) findViewById(R.id.txt_restore);
		restore.setTypeface(ttf);

		zoom = (TextView) findViewById(R.id.txt_zoom);
		zoom.setTypeface(ttf);

		erase1 = (TextView) findViewById(R.id.txt_erase1);
		erase1.setTypeface(ttf);

		auto1 = (TextView) findViewById(R.id.txt_auto1);
		auto1.setTypeface(ttf);

		lasso1 = (TextView) findViewById(R.id.txt_lasso1);
		lasso1.setTypeface(ttf);

		restore1 = (TextView) findViewById(R.id.txt_restore1);
		restore1.setTypeface(ttf);

		zoom1 = (TextView) findViewById(R.id.txt_zoom1);
		zoom1.setTypeface(ttf);

		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenH = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;
		height = screenH - ImageUtils.dpToPx(this, 0);

		curBgType = 1;

		// Runs on the UI thread one second after onCreate; it lays the tiled background at screen
		// size, builds the matching circle bitmap and starts the import from the intent's data
		// URI.
		main_rel.postDelayed(new Runnable() {

			@Override
			public void run() {

				tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(
						EraserActivity.this, R.drawable.tbg, width, height));
				bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
						R.drawable.tbg);
				importImageFromUri(getIntent().getData());
			}
		}, 1000);
	}

	private void initUI() {

		rel_desc = (RelativeLayout) findViewById(R.id.rel_desc);
		rel_instr = (LinearLayout) findViewById(R.id.rel_instr);
		rel_instr1 = (RelativeLayout) findViewById(R.id.rel_instr1);
		rel_instr2 = (RelativeLayout) findViewById(R.id.rel_instr2);
		offset_seekbar_lay = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
		rel_seek_container = (RelativeLayout) findViewById(R.id.rel_seek_container);

		auto_btn_rel = (RelativeLayout) findViewById(R.id.auto_btn_rel);
		erase_btn_rel = (RelativeLayout) findViewById(R.id.erase_btn_rel);
		restore_btn_rel = (RelativeLayout) findViewById(R.id.restore_btn_rel);
		lasso_btn_rel = (RelativeLayout) findViewById(R.id.lasso_btn_rel);
		zoom_btn_rel = (RelativeLayout) findViewById(R.id.zoom_btn_rel);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		lay_threshold_seek = (LinearLayout) findViewById(R.id.lay_threshold_seek);
		lay_offset_seek = (LinearLayout) findViewById(R.id.lay_offset_seek);
		lay_lasso_cut = (LinearLayout) findViewById(R.id.lay_lasso_cut);
		outside_cut_lay = (RelativeLayout) findViewById(R.id.outside_cut_lay);
		inside_cut_lay = (RelativeLayout) findViewById(R.id.inside_cut_lay);

		undo_btn = (ImageButton) findViewById(R.id.btn_undo);
		redo_btn = (ImageButton) findViewById(R.id.btn_redo);
		btn_up = (ImageButton) findViewById(R.id.btn_up);
		rel_up_btns = (RelativeLayout) findViewById(R.id.rel_up_btns);
		rel_down_btns = (RelativeLayout) findViewById(R.id.rel_down_btns);
		rel_down = (RelativeLayout) findViewById(R.id.rel_down);

		auto_btn = (ImageButton) findViewById(R.id.auto_btn);
		erase_btn = (ImageButton) findViewById(R.id.erase_btn);
		restore_btn = (ImageButton) findViewById(R.id.restore_btn);
		lasso_btn = (ImageButton) findViewById(R.id.lasso_btn);
		zoom_btn = (ImageButton) findViewById(R.id.zoom_btn);

		back_btn = (ImageButton) findViewById(R.id.btn_back);
		save_btn = (ImageButton) findViewById(R.id.save_image_btn);
		btn_bg = (ImageButton) findViewById(R.id.btn_bg);

		btn_brush = (ImageButton) findViewById(R.id.btn_brush);

		tbg_img = (ImageView) findViewById(R.id.tbg_img);

		txt_undo = (TextView) findViewById(R.id.txt_undo);
		txt_redo = (TextView) findViewById(R.id.txt_redo);

		btn_up.setOnClickListener(this);
		rel_down.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		undo_btn.setOnClickListener(this);
		redo_btn.setOnClickListener(this);

		// Undo and redo start disabled; the undo/redo listener set in setImageBitmap enables them
		// as dv reports history.
		undo_btn.setEnabled(false);
		redo_btn.setEnabled(false);

		save_btn.setOnClickListener(this);
		btn_bg.setOnClickListener(this);

		erase_btn.setOnClickListener(this);
		auto_btn.setOnClickListener(this);
		lasso_btn.setOnClickListener(this);
		restore_btn.setOnClickListener(this);
		zoom_btn.setOnClickListener(this);

		inside_cut_lay.setOnClickListener(this);
		outside_cut_lay.setOnClickListener(this);

		btnArr[0] = findViewById(R.id.auto_btn_lay);
		btnArr[1] = findViewById(R.id.erase_btn_lay);
		btnArr[2] = findViewById(R.id.restore_btn_lay);
		btnArr[3] = findViewById(R.id.lasso_btn_lay);
		btnArr[4] = findViewById(R.id.zoom_btn_lay);

		btnArr1[0] = findViewById(R.id.auto_btn_lay1);
		btnArr1[1] = findViewById(R.id.erase_btn_lay1);
		btnArr1[2] = findViewById(R.id.restore_btn_lay1);
		btnArr1[3] = findViewById(R.id.lasso_btn_lay1);
		btnArr1[4] = findViewById(R.id.zoom_btn_lay1);

		offset_seekbar = (SeekBar) findViewById(R.id.offset_seekbar);
		offset_seekbar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
		offset_seekbar2 = (SeekBar) findViewById(R.id.offset_seekbar2);

		// One listener serves all three offset bars, so moving any of them sets the same dv
		// offset. Progress is shifted down by 150: progress 0 gives offset -150 and progress 225
		// gives 75.
		OnSeekBarChangeListener offsetChangeListener = new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (dv != null) {
					dv.setOffset(progress - 150);
					dv.invalidate();
				}
			}
		};

		offset_seekbar.setOnSeekBarChangeListener(offsetChangeListener);
		offset_seekbar1.setOnSeekBarChangeListener(offsetChangeListener);
		offset_seekbar2.setOnSeekBarChangeListener(offsetChangeListener);

		radius_seekbar = (SeekBar) findViewById(R.id.radius_seekbar);
		radius_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (dv != null) {
					// Adding 2 keeps the radius at 2 or more; progress 18, set in setImageBitmap,
					// gives radius 20.
					dv.setRadius(progress + 2);
					dv.invalidate();
				}
			}
		});

		threshold_seekbar = (SeekBar) findViewById(R.id.threshold_seekbar);
		threshold_seekbar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// The threshold reaches dv only when the finger leaves the bar, as
						// progress plus 10, followed by one updateThreshHold call; a programmatic
						// setProgress never reaches dv because onProgressChanged is empty.
						if (dv != null) {
							dv.setThreshold(seekBar.getProgress() + 10);
							dv.updateThreshHold();
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});

	}

	@Override
	public void onClick(View view) {

		// Until dv exists every button except back shows the import warning and returns, so the
		// cases below can use dv without their own null check.
		if (dv == null && view.getId() != R.id.btn_back) {
			Toast.makeText(this,
					getResources().getString(R.string.import_img_warning),
					Toast.LENGTH_SHORT).show();
			return;
		}

		switch (view.getId()) {

		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.btn_up:

			showButtonsLayout(true);
			break;

		case R.id.rel_down:
			showButtonsLayout(false);
			break;

		// Both cut choices show the offset bar, tell dv which side to cut and stop the pulsing
		// animation that actionCompleted starts for action 5.
		case R.id.inside_cut_lay:

			offset_seekbar_lay.setVisibility(RelativeLayout.VISIBLE);
			dv.enableInsideCut(true);

			inside_cut_lay.clearAnimation();
			outside_cut_lay.clearAnimation();

			break;

		case R.id.outside_cut_lay:

			offset_seekbar_lay.setVisibility(RelativeLayout.VISIBLE);
			dv.enableInsideCut(false);

			inside_cut_lay.clearAnimation();
			outside_cut_lay.clearAnimation();

			break;

		case R.id.btn_bg:
			changeBG();
			break;

		// Each tool case follows the same order: highlight the tool with setSelected, show or hide
		// the brush button, set whether touches edit the image, drop or attach the pan listener on
		// main_rel, then set dv's mode and redraw. Clicks coming from the second bar's layouts
		// (the _lay1 ids) leave the expanded bar open; the others collapse it.
		case R.id.erase_btn:
		case R.id.erase_btn_rel:
		case R.id.erase_btn_lay1:

			setSelected(R.id.erase_btn_lay);
			btn_brush.setVisibility(View.VISIBLE);

			dv.enableTouchClear(true);
			// Removing main_rel's touch listener leaves touches to dv; only the zoom case attaches
			// MultiTouchListener1.
			main_rel.setOnTouchListener(null);
			// erase mode
			dv.setMODE(1);
			dv.invalidate();

			if (view.getId() != R.id.erase_btn_lay1) {
				showButtonsLayout(false);
			}

			auto_btn.setBackgroundResource(R.drawable.ic_auto);
			erase_btn.setBackgroundResource(R.drawable.ic_erase);
			restore_btn.setBackgroundResource(R.drawable.ic_restore);
			lasso_btn.setBackgroundResource(R.drawable.ic_lasso);
			zoom_btn.setBackgroundResource(R.drawable.ic_zoom);

			erase.setTextColor(getResources().getColor(R.color.white));
			auto.setTextColor(getResources().getColor(R.color.white));
			lasso.setTextColor(getResources().getColor(R.color.white));
			restore.setTextColor(getResources().getColor(R.color.white));
			zoom.setTextColor(getResources().getColor(R.color.white));

			erase1.setTextColor(getResources().getColor(R.color.white));
			auto1.setTextColor(getResources().getColor(R.color.white));
			lasso1.setTextColor(getResources().getColor(R.color.white));
			restore1.setTextColor(getResources().getColor(R.color.white));
			zoom1.setTextColor(getResources().getColor(R.color.white));

			break;

		case R.id.auto_btn:
		case R.id.auto_btn_rel:
		case R.id.auto_btn_lay1:

			setSelected(R.id.auto_btn_lay);
			btn_brush.setVisibility(View.GONE);

			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			// auto mode
			dv.setMODE(2);
			dv.invalidate();

			if (view.getId() != R.id.auto_btn_lay1) {
				showButtonsLayout(false);
			}

			erase.setTextColor(getResources().getColor(R.color.white));
			auto.setTextColor(getResources().getColor(R.color.white));
			lasso.setTextColor(getResources().getColor(R.color.white));
			restore.setTextColor(getResources().getColor(R.color.white));
			zoom.setTextColor(getResources().getColor(R.color.white));

			erase1.setTextColor(getResources().getColor(R.color.white));
			auto1.setTextColor(getResources().getColor(R.color.white));
			lasso1.setTextColor(getResources().getColor(R.color.white));
			restore1.setTextColor(getResources().getColor(R.color.white));
			zoom1.setTextColor(getResources().getColor(R.color.white));

			break;

		case R.id.lasso_btn:
		case R.id.lasso_btn_rel:
		case R.id.lasso_btn_lay1:

			btn_brush.setVisibility(View.GONE);
			offset_seekbar_lay.setVisibility(RelativeLayout.VISIBLE);

			setSelected(R.id.lasso_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			// lasso mode
			dv.setMODE(3);
			dv.invalidate();

			if (view.getId() != R.id.lasso_btn_lay1) {
				showButtonsLayout(false);
			}

			erase.setTextColor(getResources().getColor(R.color.white));
			auto.setTextColor(getResources().getColor(R.color.white));
			lasso.setTextColor(getResources().getColor(R.color.white));
			restore.setTextColor(getResources().getColor(R.color.white));
			zoom.setTextColor(getResources().getColor(R.color.white));

			erase1.setTextColor(getResources().getColor(R.color.white));
			auto1.setTextColor(getResources().getColor(R.color.white));
			lasso1.setTextColor(getResources().getColor(R.color.white));
			restore1.setTextColor(getResources().getColor(R.color.white));
			zoom1.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.restore_btn:
		case R.id.restore_btn_lay1:
		case R.id.restore_btn_rel:

			btn_brush.setVisibility(View.VISIBLE);
			setSelected(R.id.restore_btn_lay);
			dv.enableTouchClear(true);
			main_rel.setOnTouchListener(null);
			// restore mode
			dv.setMODE(4);
			dv.invalidate();

			if (view.getId() != R.id.restore_btn_lay1) {
				showButtonsLayout(false);
			}

			erase.setTextColor(getResources().getColor(R.color.white));
			auto.setTextColor(getResources().getColor(R.color.white));
			lasso.setTextColor(getResources().getColor(R.color.white));
			restore.setTextColor(getResources().getColor(R.color.white));
			zoom.setTextColor(getResources().getColor(R.color.white));

			erase1.setTextColor(getResources().getColor(R.color.white));
			auto1.setTextColor(getResources().getColor(R.color.white));
			lasso1.setTextColor(getResources().getColor(R.color.white));
			restore1.setTextColor(getResources().getColor(R.color.white));
			zoom1.setTextColor(getResources().getColor(R.color.white));

			break;

		case R.id.zoom_btn:
		case R.id.zoom_btn_rel:
		case R.id.zoom_btn_lay1:

			// Touch editing is turned off and main_rel gets MultiTouchListener1, so gestures act
			// on the container instead of editing pixels; mode 0 is also the mode setImageBitmap
			// starts in.
			dv.enableTouchClear(false);
			btn_brush.setVisibility(View.GONE);
			main_rel.setOnTouchListener(new MultiTouchListener1());

			setSelected(R.id.zoom_btn_lay);
			// zoom mode
			dv.setMODE(0);

			dv.invalidate();

			if (view.getId() != R.id.zoom_btn_lay1) {
				showButtonsLayout(false);
			}

			erase.setTextColor(getResources().getColor(R.color.white));
			auto.setTextColor(getResources().getColor(R.color.white));
			lasso.setTextColor(getResources().getColor(R.color.white));
			restore.setTextColor(getResources().getColor(R.color.white));
			zoom.setTextColor(getResources().getColor(R.color.white));

			erase1.setTextColor(getResources().getColor(R.color.white));
			auto1.setTextColor(getResources().getColor(R.color.white));
			lasso1.setTextColor(getResources().getColor(R.color.white));
			restore1.setTextColor(getResources().getColor(R.color.white));
			zoom1.setTextColor(getResources().getColor(R.color.white));

			break;

		// The undo itself runs on the UI thread through runOnUiThread; the worker only sleeps 500
		// ms before dismissing, so the non-cancelable dialog stays up at least that long.
		case R.id.btn_undo:

			String undoingText = getResources().getString(R.string.undoing);

			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(ImageUtils
					.getSpannableString(this, ttf, undoingText));
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dv.undoChange();
							}
						});
						Thread.sleep(500);

					} catch (Exception e) {
						e.printStackTrace();
					}
					pd.dismiss();
				}
			}).start();

			break;

		// Same pattern as undo, applied to the redo history.
		case R.id.btn_redo:
			String redoingText = getResources().getString(R.string.redoing);

			final ProgressDialog pd1 = ProgressDialog.show(this, "",
					ImageUtils.getSpannableString(this, ttf, redoingText)
							+ "...", true);
			pd1.setCancelable(false);
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dv.redoChange();
							}
						});

						Thread.sleep(500);

					} catch (Exception e) {
						e.printStackTrace();
					}
					pd1.dismiss();
				}
			}).start();

			break;
		case R.id.btn_brush:
			if (dv == null)
				break;
			if (dv.isRectBrushEnable()) {
				dv.enableRectBrush(false);
				dv.invalidate();
				btn_brush.setBackgroundResource(R.drawable.ic_square);
			} else {
				dv.enableRectBrush(true);
				btn_brush.setBackgroundResource(R.drawable.ic_circle);
				dv.invalidate();
			}
			break;

		// Save reverses the import padding: the result is resized to the padded size, the border
		// of expand pixels is cut from each side, the rest is scaled to the original size and
		// masked with orgBitmap. Example: with expand 84 px and a 1000×750 original, the result is
		// resized toward 1168×918, a crop starting at (84, 84) is taken, then it is scaled to
		// 1000×750.
		case R.id.save_image_btn:
			bitmap = dv.getFinalBitmap();
			// With no result from dv the activity closes without opening FeatherActivity.
			if (bitmap == null) {
				finish();
				break;
			}
			try {
				int expand = ImageUtils.dpToPx(EraserActivity.this, 42);
				int w = orgBitWidth + expand + expand;
				int h = orgBitHeight + expand + expand;
				bitmap = ImageUtils.resizeBitmap(bitmap, w, h);

				// The crop size comes from the resized bitmap's actual size, so it stays inside
				// that bitmap whatever size resizeBitmap returned, provided both sides exceed
				// twice expand.
				bitmap = Bitmap.createBitmap(bitmap, expand, expand,
						bitmap.getWidth() - (expand + expand),
						bitmap.getHeight() - (expand + expand));

				bitmap = Bitmap.createScaledBitmap(bitmap, orgBitWidth,
						orgBitHeight, true);
				bitmap = ImageUtils.bitmapmasking(orgBitmap, bitmap);

				// The finished bitmap is left in the static bitmap field when FeatherActivity
				// starts.
				startActivity(new Intent(EraserActivity.this,
						FeatherActivity.class));
			} catch (OutOfMemoryError e) {
				// Running out of memory at any save step keeps the user in the editor with a
				// resolution message.
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.rsolution_error_msg), Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The device-default dialog theme is used from API 14 on, the older Theme_Dialog below
		// that.
		int style = android.R.style.Theme_Dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			style = android.R.style.Theme_DeviceDefault_Dialog;
		}
		final Dialog dialog1 = new Dialog(EraserActivity.this, style);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setCancelable(true);
		dialog1.setContentView(R.layout.unsaved_work);
		// lp is a copy of the window attributes; its full width, wrapped height and 0.7 dim take
		// effect only when setAttributes is called after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog1.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		TextView heading_text = (TextView) dialog1
				.findViewById(R.id.alertTitle);
		heading_text.setTypeface(ttf);

		TextView msg_text = (TextView) dialog1.findViewById(R.id.txt2);
		msg_text.setTypeface(ttf);

		Button btn_no = (Button) dialog1.findViewById(R.id.btn_no);
		btn_no.setTypeface(ttf);

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog1.cancel();
			}
		});

		Button btn_yes = (Button) dialog1.findViewById(R.id.btn_yes);
		btn_yes.setTypeface(ttf);

		// Yes closes the activity without saving; No only cancels the dialog.
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		lp.dimAmount = 0.7f;
		dialog1.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog1.show();
		dialog1.getWindow().setAttributes(lp);
		dialog1.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Each click moves curBgType one step through 1 to 6 and back to 1. State n tiles drawable n-1
	 * (state 1 is tbg, 2 is tbg1, up to 6 is tbg5) and sets the button to preview the next one;
	 * from 1 a click sets 2, tiles tbg1 and shows tbg2 on the button. bgCircleBit is rebuilt from
	 * the same drawable as the tile. Values outside 1 to 6 change nothing.
	 */
	private void changeBG() {

		if (curBgType == 1) {

			curBgType = 2;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg1, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg2);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg1);
		} else if (curBgType == 2) {

			curBgType = 3;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg2, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg3);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg2);
		} else if (curBgType == 3) {

			curBgType = 4;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg3, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg4);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg3);
		} else if (curBgType == 4) {

			curBgType = 5;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg4, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg5);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg4);
		} else if (curBgType == 5) {

			curBgType = 6;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg5, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg5);
		} else if (curBgType == 6) {

			curBgType = 1;
			tbg_img.setImageBitmap(null);
			tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(EraserActivity.this,
					R.drawable.tbg, width, height));

			btn_bg.setBackgroundResource(R.drawable.tbg1);
			bgCircleBit = ImageUtils.getBgCircleBit(EraserActivity.this,
					R.drawable.tbg);
		}

	}

	/**
	 * With show true the expanded bar slides up only if it is not already visible, and the compact
	 * bar is hidden when the slide ends; with false it slides down only if visible, the compact
	 * bar appears as the slide starts and the expanded bar is removed at the end. A call that
	 * matches the current state does nothing.
	 */
	private void showButtonsLayout(boolean show) {

		if (show) {

			if (rel_up_btns.getVisibility() != RelativeLayout.VISIBLE) {

				rel_up_btns.setVisibility(RelativeLayout.VISIBLE);

				rel_up_btns.startAnimation(animSlideUp);

				// Each call sets a new listener on the shared animation, replacing the previous
				// one.
				animSlideUp.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						rel_down_btns.setVisibility(RelativeLayout.INVISIBLE);
						// auto_btn is re-enabled after every slide up, even if actionCompleted had
						// disabled it.
						auto_btn.setEnabled(true);
					}
				});
			}
		} else {

			if (rel_up_btns.getVisibility() == RelativeLayout.VISIBLE) {

				rel_up_btns.startAnimation(animSlideDown);
				animSlideDown.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

						rel_down_btns.setVisibility(RelativeLayout.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						rel_up_btns.setVisibility(RelativeLayout.GONE);
					}
				});
			}
		}

	}

	/**
	 * Decoding runs on a worker thread behind a non-cancelable dialog; the dismiss listener, on
	 * the UI thread, either reports failure and finishes or calls setImageBitmap. showDialog is
	 * the outcome passed between them and b carries the image.
	 */
	public void importImageFromUri(Uri selectedImageUri) {

		EraserActivity.selectedImageUri = selectedImageUri;
		showDialog = false;
		String importingText = getResources().getString(R.string.importing_image);
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(ImageUtils.getSpannableString(this, ttf, importingText));
		pd.setIndeterminate(false);
		pd.setCancelable(false);
		pd.show();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The longer screen side is passed as the sample size, e.g. 1920 on a
					// 1080×1920 portrait screen.
					int sampleSize = width > height ? width : height;

					b = ImageUtils.getResampleImageBitmap(
							EraserActivity.selectedImageUri, EraserActivity.this, sampleSize);
					StringBuilder logText = new StringBuilder();
					// If decoding yields null, b.getWidth() throws and the catch below records an
					// import failure.
					logText.append(b.getWidth()).append(" ").append(width)
							.append(" Resizing Image ");

					if (b.getWidth() <= width && b.getHeight() <= height) {
						logText.append(false).append(" ").append(b.getHeight())
								.append(" ").append(height);
						Log.i("texting", logText.toString());

						// Inside this branch the image already fits, so the first two tests are
						// false and only an image smaller in both dimensions is resized here.
						if (b.getWidth() > width || b.getHeight() > height || (b.getWidth() < width && b.getHeight() < height)) {
							b = ImageUtils.resizeBitmap(
									b, width, height);
						}
					}
					Log.i("texting", logText.append(true).append(" ").append(b.getHeight())
							.append(" ").append(height).toString());

					// Whatever the earlier checks did, the image is resized to the screen size
					// again before padding.
					b = ImageUtils.resizeBitmap(b,
							width, height);
					if (b == null) {
						showDialog = true;
					} else {
						// orgBitmap is taken before padding, so it and orgBitWidth/orgBitHeight
						// describe the image without the border.
						orgBitmap = b.copy(b.getConfig(),
								true);
						// expand is the border width in pixels derived from 42 dp; the save step
						// and getGreenLayerBitmap compute the same value, and all three must
						// agree.
						int expand = ImageUtils.dpToPx(EraserActivity.this, 42);

						orgBitWidth = b.getWidth();
						orgBitHeight = b.getHeight();
						// pad the image with a transparent border on every side
						Bitmap extractedIcon = Bitmap.createBitmap(
								b.getWidth() + (expand + expand),
								b.getHeight() + (expand + expand),
								b.getConfig());

						// With expand 84 a 1080×1440 image becomes a 1248×1608 canvas with the
						// image drawn at (84, 84).
						Canvas canvas = new Canvas(extractedIcon);
						canvas.drawColor(Color.TRANSPARENT);

						canvas.drawBitmap(b, expand, expand, null);

						b = extractedIcon;

						// The padded bitmap is resized when it is larger in either dimension or
						// smaller in both; in the 1248×1608 example on a 1080×1920 screen the
						// width exceeds 1080, so it is resized.
						if (b.getWidth() > width || b.getHeight() > height || (b.getWidth() < width && b.getHeight() < height)) {
							b = ImageUtils.resizeBitmap(
									b, width, height);
						}
					}

					// The extra second keeps the dialog up after the work is done.
					Thread.sleep(1000);

				} catch (Exception e) {
					e.printStackTrace();
					showDialog = true;

				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					showDialog = true;
				}
				pd.dismiss();

			}
		}).start();

		// Registered after the thread starts; it fires when the worker calls pd.dismiss().
		pd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (showDialog) {

					Toast.makeText(EraserActivity.this,
							getResources().getString(R.string.import_error),
							Toast.LENGTH_SHORT).show();
					finish();

				} else {

					// Exceptions and Errors thrown while building the editor end the activity the
					// same way as a failed import.
					try {
						setImageBitmap();
					} catch (Error e) {

						e.printStackTrace();
						Toast.makeText(EraserActivity.this,
								getResources().getString(R.string.import_error),
								Toast.LENGTH_SHORT).show();
						finish();
					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(EraserActivity.this,
								getResources().getString(R.string.import_error),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		});
	}

	/**
	 * Builds the editor on the UI thread after a successful import: dv and the green layer are
	 * made from b before b is recycled, a ShaderView is added to main_rel_parent and linked to dv,
	 * and main_rel is refilled with the green layer under dv. It reads orgBitmap and
	 * orgBitWidth/orgBitHeight, so the import must have set them.
	 */
	public void setImageBitmap() {

		dv = new DrawingView(EraserActivity.this);
		greenLayerView = new ImageView(EraserActivity.this);
		dv.setImageBitmap(b);
		greenLayerView.setImageBitmap(getGreenLayerBitmap(b));
		dv.enableTouchClear(false);
		// zoom mode
		dv.setMODE(0);
		dv.invalidate();
		// dv is already assigned, so these calls reach the listeners: offset 225 − 150 = 75 and
		// radius 18 + 2 = 20. The threshold bar only shows 20; its value reaches dv when the user
		// releases the bar.
		offset_seekbar.setProgress(225);
		radius_seekbar.setProgress(18);
		threshold_seekbar.setProgress(20);

		RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
		shaderView = new ShaderView(this);
		shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		leftLayout.addView(shaderView);
		dv.setShaderView(shaderView);

		// Removing all children drops any earlier editor views, and the scale is reset to 1 so the
		// new views start unscaled.
		main_rel.removeAllViews();

		main_rel.setScaleX(1.0f);
		main_rel.setScaleY(1.0f);
		// Added first, so the green overlay sits beneath dv; it stays hidden until setSelected
		// chooses restore.
		main_rel.addView(greenLayerView);
		main_rel.addView(dv);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leftLayout
				.getLayoutParams();

		leftLayout.setLayoutParams(params);
		dv.invalidate();

		greenLayerView.setVisibility(View.GONE);

		// dv reports undo and redo availability with the number of remaining steps; setBGDrawable
		// swaps the icon, sets the button's enabled state and writes the count.
		dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {

			@Override
			public void enableUndo(boolean enable, int remainingCount) {

				if (enable) {
					setBGDrawable(txt_undo, remainingCount, undo_btn,
							R.drawable.ic_undo, enable);
				} else {
					setBGDrawable(txt_undo, remainingCount, undo_btn,
							R.drawable.ic_undo_1, enable);
				}
			}

			@Override
			public void enableRedo(boolean enable, int remainingCount) {

				if (enable) {
					setBGDrawable(txt_redo, remainingCount, redo_btn,
							R.drawable.ic_redo, enable);
				} else {
					setBGDrawable(txt_redo, remainingCount, redo_btn,
							R.drawable.ic_redo_1, enable);
				}
			}
		});
		// b is recycled once dv and the green layer have been made from it; getGreenLayerBitmap
		// reads only its config and draws from orgBitmap.
		b.recycle();
		// Both callbacks post to the UI thread, so dv may call them from any thread.
		dv.setActionListener(new DrawingView.ActionListener() {

			@Override
			public void onActionCompleted(final int action) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// lasso cut finished
						if (action == 5) {
							offset_seekbar_lay.setVisibility(RelativeLayout.GONE);
						}
					}
				});

			}

			@Override
			public void onAction(final int action) {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// drawing started
						if (action == 0) {
							rel_seek_container.setVisibility(RelativeLayout.GONE);
						}

						// drawing ended
						if (action == 1) {
							rel_seek_container
									.setVisibility(RelativeLayout.VISIBLE);
						}
					}
				});

			}
		});
	}

	/**
	 * Takes a step code and updates the hint views on the UI thread. Codes 2, 3, 1 and 4 each hide
	 * a hint, pulse the next tool and move enablement: 2 from auto to lasso, 3 from lasso to
	 * erase, 1 from erase to restore, 4 from restore to zoom. Code 5 instead hides the
	 * description, shows the inside/outside cut choice with pulsing and hides the offset bar.
	 * Other codes do nothing.
	 */
	public void actionCompleted(final int action) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (action == 2) {
					rel_desc.setVisibility(RelativeLayout.GONE);

					rel_desc.clearAnimation();
					lasso_btn_rel.startAnimation(scale_anim);
					lasso_btn.setEnabled(true);
					auto_btn.setEnabled(false);
				}

				if (action == 1) {
					rel_desc.setVisibility(RelativeLayout.GONE);

					rel_desc.clearAnimation();
					restore_btn_rel.startAnimation(scale_anim);
					restore_btn.setEnabled(true);
					erase_btn.setEnabled(false);
				}

				if (action == 4) {
					rel_desc.setVisibility(RelativeLayout.GONE);

					rel_desc.clearAnimation();
					zoom_btn_rel.startAnimation(scale_anim);
					zoom_btn.setEnabled(true);
					restore_btn.setEnabled(false);
				}

				if (action == 3) {
					rel_instr.setVisibility(RelativeLayout.GONE);

					rel_instr1.clearAnimation();
					rel_instr2.clearAnimation();
					outside_cut_lay.clearAnimation();
					inside_cut_lay.clearAnimation();

					erase_btn_rel.startAnimation(scale_anim);

					erase_btn.setEnabled(true);
					lasso_btn.setEnabled(false);
				}

				if (action == 5) {

					rel_desc.setVisibility(RelativeLayout.GONE);
					rel_desc.clearAnimation();

					rel_instr.setVisibility(RelativeLayout.VISIBLE);
					rel_instr1.startAnimation(scale_anim);
					rel_instr2.startAnimation(scale_anim);
					outside_cut_lay.startAnimation(scale_anim);
					inside_cut_lay.startAnimation(scale_anim);

					offset_seekbar_lay.setVisibility(RelativeLayout.GONE);
					zoom_btn.clearAnimation();

				}
			}
		});
	}

	/**
	 * Posts to the UI thread so callers on other threads can use it; icon, enabled state and count
	 * text are set together.
	 */
	public void setBGDrawable(final TextView textView, final int remainingCount,
			final ImageView imageView, final int drawableId, final boolean enable) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				imageView.setBackgroundResource(drawableId);
				imageView.setEnabled(enable);
				textView.setText(String.valueOf(remainingCount));
			}
		});
	}

	/**
	 * Returns the padded original with a translucent green box over the image area, resized to the
	 * screen, and as a side effect stores a repeating shader of the padded original without the
	 * green in patternBMPshader. Both are drawn from orgBitmap and orgBitWidth/orgBitHeight, which
	 * must be set first; the argument only supplies the bitmap config.
	 */
	public Bitmap getGreenLayerBitmap(Bitmap bitmap) {
		Paint p = new Paint();
		p.setColor(Color.GREEN);
		// Alpha 80 of 255 keeps the image visible under the green.
		p.setAlpha(80);
		int expand = ImageUtils.dpToPx(EraserActivity.this, 42);

		Bitmap extractedIcon = Bitmap.createBitmap(orgBitWidth + (expand + expand),
				orgBitHeight + (expand + expand), bitmap.getConfig());

		Canvas canvas = new Canvas(extractedIcon);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(orgBitmap, expand, expand, null);

		// The rectangle covers exactly the image area inside the border, from (expand, expand) to
		// (orgBitWidth + expand, orgBitHeight + expand).
		canvas.drawRect(expand, expand, orgBitWidth + expand, orgBitHeight
				+ expand, p);

		Bitmap patternBMP1 = Bitmap.createBitmap(orgBitWidth + (expand + expand),
				orgBitHeight + (expand + expand), bitmap.getConfig());

		canvas = new Canvas(patternBMP1);
		canvas.drawColor(Color.TRANSPARENT);

		canvas.drawBitmap(orgBitmap, expand, expand, null);

		patternBMPshader = new BitmapShader(ImageUtils.resizeBitmap(patternBMP1,
				width, height), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		return ImageUtils.resizeBitmap(extractedIcon, width, height);

	}

	/**
	 * position must be one of the btnArr layout ids. dv must be non-null.
	 */
	public void setSelected(int position) {

		// Highlights the chosen tool in both bars; every other entry gets the plain background in
		// the first bar and a transparent one in the second.
		for (int i = 0; i < btnArr.length; i++) {

			if (btnArr[i].getId() == position) {

				btnArr[i].setBackgroundResource(R.drawable.crop_buttons1);
				btnArr1[i].setBackgroundResource(R.drawable.crop_buttons1);

			} else {
				btnArr[i].setBackgroundResource(R.drawable.crop_buttons);
				btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		if (position == R.id.erase_btn_lay) {
			// Inverse of the offset listener's mapping: an offset of 75 sets progress 225. Each
			// tool syncs the bar it shows: erase and restore use offset_seekbar, auto
			// offset_seekbar1, lasso offset_seekbar2, and zoom none.
			offset_seekbar.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(RelativeLayout.VISIBLE);
			lay_threshold_seek.setVisibility(RelativeLayout.GONE);
			lay_lasso_cut.setVisibility(RelativeLayout.GONE);
			headertext.setText(getResources().getString(R.string.erase));
		}

		if (position == R.id.auto_btn_lay) {
			offset_seekbar1.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(RelativeLayout.GONE);
			lay_threshold_seek.setVisibility(RelativeLayout.VISIBLE);
			lay_lasso_cut.setVisibility(RelativeLayout.GONE);
			headertext.setText(getResources().getString(R.string.auto));
		}

		if (position == R.id.lasso_btn_lay) {
			offset_seekbar2.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(RelativeLayout.GONE);
			lay_threshold_seek.setVisibility(RelativeLayout.GONE);
			lay_lasso_cut.setVisibility(RelativeLayout.VISIBLE);
			headertext.setText(getResources().getString(R.string.lasso));
		}

		if (position == R.id.restore_btn_lay) {
			offset_seekbar.setProgress(dv.getOffset() + 150);
			lay_offset_seek.setVisibility(RelativeLayout.VISIBLE);
			lay_threshold_seek.setVisibility(RelativeLayout.GONE);
			lay_lasso_cut.setVisibility(RelativeLayout.GONE);
			headertext.setText(getResources().getString(R.string.restore));
		}

		if (position == R.id.zoom_btn_lay) {
			lay_offset_seek.setVisibility(RelativeLayout.GONE);
			lay_threshold_seek.setVisibility(RelativeLayout.GONE);
			lay_lasso_cut.setVisibility(RelativeLayout.GONE);
			headertext.setText(getResources().getString(R.string.zoom));
		}

		// The green overlay is visible only in restore mode.
		if (position == R.id.restore_btn_lay) {
			greenLayerView.setVisibility(View.VISIBLE);
		} else {
			greenLayerView.setVisibility(View.GONE);
		}
		// Every tool except zoom passes main_rel's current X scale to dv.
		if (position != R.id.zoom_btn_lay)
			dv.updateOnScale(main_rel.getScaleX());

	}

	@Override
	public void onDestroy() {

		// Recycles the working bitmap and the static saved bitmap and clears both references, so
		// the saved result does not outlive this activity.
		if (b != null) {
			b.recycle();
			b = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		try {
			// If no image was imported dv is null and the resulting NullPointerException is caught
			// here; dv's dialog is dismissed only when the activity is not finishing.
			if (!this.isFinishing() && dv.pd != null && dv.pd.isShowing()) {
				dv.pd.dismiss();
			}
		} catch (NullPointerException np) {
			np.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}
}
