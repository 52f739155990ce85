package sysatec.naturephotoeditor.naturephoto.ExtraCrop;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it about its centre with a two-finger pinch.
 */
public class MultiTouchListener1 implements View.OnTouchListener {

    private float lastX, lastY;
    private float startSpan, startScale;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span is measured in the view's own coordinates, so it is multiplied by the
                // current scale to compare spans on screen.
                startScale = view.getScaleX();
                startSpan = span(event) * startScale;
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    if (startSpan > 0) {
                        float scale = startScale * span(event) * view.getScaleX() / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
