/*
 * Robolectric tests drive EraserActivity end to end on a generated two-colour photo, and one test
 * checks the ImageUtils sizing and masking helpers with no activity. start writes either a real
 * PNG or junk bytes to a temporary file and launches the activity on its file Uri. It then waits
 * until the drawing view dv exists or the activity is finishing. touch feeds finger strokes to dv,
 * while alpha and text read back pixels and counter labels. Every activity test must call start
 * first, because the helpers read act and dv.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sysatec.naturephotoeditor.naturephoto.backgroundchanger.FeatherActivityTest.waitFor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sysatec.naturephotoeditor.naturephoto.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserActivityTest {
	// The 100x100 photo: left half A, right half B (colour distance 60). Imported on the
	// default 320x470 screen it fills dv's 320x320 bitmap from about 33 to 287.
	static final int A = Color.rgb(200, 0, 0), B = Color.rgb(200, 0, 60);
	/**
	 * Each test gets a fresh folder, so the fixed name "in.png" never clashes between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Both are set by start; dv stays null when the import failed and the activity closed.
	 */
	EraserActivity act;
	DrawingView dv;

	/**
	 * With png false the file holds plain text, which no decoder accepts; the undecodable test
	 * relies on this.
	 */
	void start(boolean png) throws Exception {
		File f = tmp.newFile("in.png");
		if (png) {
			Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
			b.eraseColor(A);
			// Columns 50..99 become B, leaving columns 0..49 as A.
			for (int x = 50; x < 100; x++)
				for (int y = 0; y < 100; y++)
					b.setPixel(x, y, B);
			FeatherActivityTest.png(b, f);
		} else {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write("not an image".getBytes());
			}
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
		act = Robolectric.buildActivity(EraserActivity.class, i).setup().get();
		// Idling one second runs the main-looper work the activity posts at startup. waitFor then
		// polls for up to about ten seconds while the decode finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Either outcome ends the wait: success sets dv, and failure finishes the activity.
		waitFor(() -> act.dv != null || act.isFinishing());
		dv = act.dv;
	}

	void click(int id) {
		act.findViewById(id).performClick();
	}

	/** A finger stroke through the given working points (x, y pairs): the finger is offset below them. */
	void touch(float... p) {
		// The offset is divided by the parent's scale, so after a 2x zoom the finger is moved down
		// half of getOffset() in dv's units.
		float off = dv.getOffset() / ((View) dv.getParent()).getScaleX();
		int n = p.length / 2;
		// A stroke of n points sends n+1 events: DOWN at the first point, MOVE through the others,
		// and UP repeated at the last point, because k is clamped to n-1. For touch(96, 100), n is
		// 1, so DOWN and UP both land at (96, 100 + off).
		for (int i = 0; i <= n; i++) {
			int a = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int k = Math.min(i, n - 1);
			// The loop index doubles as the event time, keeping the times increasing through the
			// stroke.
			MotionEvent e = MotionEvent.obtain(0, i, a, p[2 * k], p[2 * k + 1] + off, 0);
			dv.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	int alpha(int x, int y) {
		return Color.alpha(dv.getFinalBitmap().getPixel(x, y));
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void undecodableUriClosesWithImportError() throws Exception {
		start(false);
		assertTrue(act.isFinishing());
		assertNull(act.dv);
		assertEquals(act.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eraseRestoreUndoRedoBackgroundSaveAndBack() throws Exception {
		start(true);
		assertEquals(320, dv.getFinalBitmap().getWidth());
		// The untouched pixel is kept so the restore stroke can be checked against it exactly.
		int org = dv.getFinalBitmap().getPixel(96, 100);
		click(R.id.erase_btn);
		touch(96, 100);
		assertEquals(0, alpha(96, 100));
		// (113, 117) is 17 pixels off on each axis, about 24 from the centre.
		assertEquals(255, alpha(113, 117)); // outside the radius-20 circle
		click(R.id.btn_brush);
		touch(96, 220);
		assertEquals(0, alpha(113, 237)); // inside the square's corner
		// (96, 160) lies between the two strokes, so the strokes stayed separate.
		assertEquals(255, alpha(96, 160));
		click(R.id.restore_btn);
		touch(96, 100);
		assertEquals(org, dv.getFinalBitmap().getPixel(96, 100));
		// Erase, square erase and restore each add one undo step.
		assertEquals("3", text(R.id.txt_undo));

		// Undo finishes asynchronously, so the test waits for the label before it checks pixels.
		// Undoing the restore leaves (96, 100) erased again.
		click(R.id.btn_undo);
		waitFor(() -> text(R.id.txt_undo).equals("2"));
		assertEquals(0, alpha(96, 100));
		assertEquals("1", text(R.id.txt_redo));
		click(R.id.btn_redo);
		waitFor(() -> text(R.id.txt_redo).equals("0"));
		assertEquals("3", text(R.id.txt_undo));
		assertEquals(org, dv.getFinalBitmap().getPixel(96, 100));

		// Each click advances curBgType by one, from 2 up to 6, and the next click wraps it back
		// to 1.
		for (int t : new int[] { 2, 3, 4, 5, 6, 1 }) {
			click(R.id.btn_bg);
			assertEquals(t, EraserActivity.curBgType);
		}

		// Saving hands the result to FeatherActivity through the static EraserActivity.bitmap,
		// sized back to orgBitWidth x orgBitHeight.
		click(R.id.save_image_btn);
		assertEquals(FeatherActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		Bitmap saved = EraserActivity.bitmap;
		assertEquals(EraserActivity.orgBitWidth, saved.getWidth());
		assertEquals(EraserActivity.orgBitHeight, saved.getHeight());
		// dv (96, 220) is (79, 236) in the 320x320 original: erased by the square; (250, 60) kept
		assertEquals(0, Color.alpha(saved.getPixel(79, 236)));
		// x 60 of 320 falls in the photo's left half, so the colour is still exactly A.
		assertEquals(A, saved.getPixel(60, 60));
		assertEquals(255, Color.alpha(saved.getPixel(250, 60)));

		// Back opens a confirmation dialog; the activity finishes only after btn_yes.
		click(R.id.btn_back);
		assertFalse(act.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void autoLassoHintsAndZoom() throws Exception {
		start(true);
		// An auto tap on the A half clears every A pixel, even the far one at (50, 60). The B half
		// at (224, 160) is 60 away in colour and stays.
		click(R.id.auto_btn);
		touch(96, 160);
		waitFor(() -> alpha(96, 160) == 0);
		assertEquals(0, alpha(50, 60));
		assertEquals(255, alpha(224, 160));
		assertEquals("1", text(R.id.txt_undo));
		assertFalse(act.auto_btn.isEnabled()); // hint: auto done, lasso next
		// A threshold of 80 exceeds the A-B distance of 60, so re-running the fill also clears B.
		// The undo count stays at 1, so the change replaces the auto step rather than adding a new
		// one.
		dv.setThreshold(80);
		dv.updateThreshHold();
		waitFor(() -> alpha(224, 160) == 0);
		assertEquals("1", text(R.id.txt_undo));
		dv.undoChange();
		assertEquals(255, alpha(224, 160));

		// The lasso square runs from 60 to 260. The instruction panel stays visible until inside
		// or outside is chosen, and undoChange resets the pixels before the next pass.
		for (int id : new int[] { R.id.inside_cut_lay, R.id.outside_cut_lay }) {
			click(R.id.lasso_btn);
			touch(60, 60, 260, 60, 260, 260, 60, 260);
			assertEquals(View.VISIBLE, act.rel_instr.getVisibility());
			click(id);
			assertEquals(View.GONE, act.rel_instr.getVisibility());
			boolean inside = id == R.id.inside_cut_lay;
			assertEquals(inside ? 0 : 255, alpha(160, 160));
			assertEquals(inside ? 255 : 0, alpha(45, 45));
			dv.undoChange();
		}
		// hints so far: auto, lasso, inside/outside; an erase and a restore stroke end them
		click(R.id.erase_btn);
		// Each finished stroke disables its button as a sign that the hint has been shown. After
		// the last hint, needForTut is stored as false.
		touch(160, 160);
		assertFalse(act.erase_btn.isEnabled());
		click(R.id.restore_btn);
		touch(160, 160);
		assertFalse(act.restore_btn.isEnabled());
		assertFalse(act.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("needForTut", true));

		// zoom: one finger moves main_rel, a pinch doubles it; the brush then halves in dv's pixels
		click(R.id.zoom_btn);
		View rel = (View) dv.getParent();
		// Dragging one finger from (10, 10) to (30, 50) moves the parent by (20, 40).
		rel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rel.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 30, 50, 0));
		assertEquals(20, rel.getTranslationX(), 0.01);
		assertEquals(40, rel.getTranslationY(), 0.01);
		// Pointer 1 goes down at x 200, with pointer 0 at x 100, a gap of 100. The gap then grows
		// to 200, so the scale becomes 2. The (1 << 8) puts pointer index 1 in the action's index
		// bits.
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		pc[0].x = 100;
		pc[1].x = 200;
		rel.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		pc[1].x = 300;
		rel.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals(2, rel.getScaleX(), 0.01);
		click(R.id.erase_btn);
		touch(224, 100);
		// At scale 2 the radius-20 brush covers about 10 of dv's pixels, so 7 pixels right of the
		// centre is erased and 13 is not.
		assertEquals(0, alpha(224 + 7, 100));
		assertEquals(255, alpha(224 + 13, 100));
	}

	@Test
	public void imageUtilsFitAndMask() {
		// A 200x100 box fitted into 50x50 is limited by its width, giving 50x25 at the same 2:1
		// ratio.
		assertArrayEquals(new float[] { 50, 25 }, ImageUtils.getResizeDim(200, 100, 50, 50), 0.01f);
		Bitmap big = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
		// 100x400 into 300x300 is limited by its height: a scale of 0.75 gives 75x300.
		Bitmap fit = ImageUtils.resizeBitmap(big, 300, 300);
		assertEquals(75, fit.getWidth());
		assertEquals(300, fit.getHeight());
		// The opaque black mask pixel keeps the original A, and the transparent mask pixel makes
		// the output transparent.
		Bitmap org = Bitmap.createBitmap(new int[] { A, B }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap mask = Bitmap.createBitmap(new int[] { Color.BLACK, Color.TRANSPARENT }, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap out = ImageUtils.bitmapmasking(org, mask);
		assertEquals(A, out.getPixel(0, 0));
		assertEquals(0, Color.alpha(out.getPixel(1, 0)));
	}
}
