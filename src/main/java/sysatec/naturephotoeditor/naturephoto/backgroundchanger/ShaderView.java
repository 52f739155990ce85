/*
 * Draws the magnifier for an editing DrawingView. show and hide store or clear the view and the
 * working point and then request a redraw. onDraw picks the corner, clips to a circle and draws
 * EraserActivity.bgCircleBit. It then maps the DrawingView's final bitmap so that the working
 * point sits at the circle's centre, enlarged by ZOOM times the parent's scale, and draws the
 * brush or lasso outline on top.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import sysatec.naturephotoeditor.naturephoto.R;

/**
 * The magnifier over the editing area: while a finger edits, a circle in a top corner shows the
 * image around the DrawingView's working point, twice as large as on screen, over
 * EraserActivity.bgCircleBit and with the brush or lasso outline. It sits in the corner away from the
 * finger.
 */
public class ShaderView extends View {

	private static final float ZOOM = 2f;

	private DrawingView drawingView;
	private float pointX, pointY;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The Path is reused and reset on each draw rather than allocated inside onDraw.
	 */
	private final Path clip = new Path();

	public ShaderView(Context context) {
		super(context);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(ImageUtils.dpToPx(context, 2));
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setColor(Color.RED);
	}

	/** Shows the area around (x, y), in the DrawingView's own coordinates. */
	public void show(DrawingView drawingView, float x, float y) {
		this.drawingView = drawingView;
		pointX = x;
		pointY = y;
		invalidate();
	}

	public void hide() {
		drawingView = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawingView == null || drawingView.getFinalBitmap() == null
				|| EraserActivity.bgCircleBit == null) {
			return;
		}
		float size = EraserActivity.bgCircleBit.getWidth();
		float margin = ImageUtils.dpToPx(getContext(), 8);
		// main_rel's zoom, so the magnifier enlarges what the screen shows.
		float scale = ((View) drawingView.getParent()).getScaleX();

		int[] dvLoc = new int[2], myLoc = new int[2];
		drawingView.getLocationOnScreen(dvLoc);
		getLocationOnScreen(myLoc);
		// This gives the finger's x in this view's pixels. With the DrawingView at screen x 40,
		// this view at 0, pointX 100 and scale 1.5, fingerX is 40 + 150 = 190.
		float fingerX = dvLoc[0] - myLoc[0] + pointX * scale;
		// If the finger lies under the left-corner circle, the circle moves to the right corner.
		// With size 300 and margin 24, any fingerX below 348 puts left at getWidth() - 324.
		float left = fingerX < margin + size + margin ? getWidth() - margin - size : margin;
		// The header lies over the top of the editing area.
		float top = getResources().getDimensionPixelSize(R.dimen.header_height) + margin;

		canvas.save();
		clip.reset();
		clip.addCircle(left + size / 2, top + size / 2, size / 2, Path.Direction.CW);
		canvas.clipPath(clip);
		canvas.drawBitmap(EraserActivity.bgCircleBit, left, top, null);
		// The transforms are read bottom-up: the working point is moved to the origin, enlarged,
		// and then placed at the circle's centre.
		canvas.translate(left + size / 2, top + size / 2);
		canvas.scale(ZOOM * scale, ZOOM * scale);
		canvas.translate(-pointX, -pointY);
		canvas.drawBitmap(drawingView.getFinalBitmap(), 0, 0, null);
		// Dividing by the total scale keeps the outline one pixel wide on screen after
		// enlargement.
		brushPaint.setStrokeWidth(1 / (ZOOM * scale));
		drawingView.drawOutline(canvas, brushPaint);
		// Restoring before the border keeps the border unclipped and unscaled.
		canvas.restore();
		canvas.drawCircle(left + size / 2, top + size / 2, size / 2, borderPaint);
	}
}
