package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The frame dialog's pager. While animation and fade are both on, a page fades as it slides
 * away from the center: its alpha is 1 - |offset| * fadeFactor.
 */
public class DetailViewPager1 extends ViewPager {
    private boolean animationEnabled = false;
    private boolean fadeEnabled = false;
    private float fadeFactor = 0.5f;

    public DetailViewPager1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                if (animationEnabled && fadeEnabled) {
                    page.setAlpha(Math.max(0f, 1f - Math.abs(position) * fadeFactor));
                } else {
                    page.setAlpha(1f);
                }
            }
        });
    }

    public void setAnimationEnabled(boolean enable) {
        animationEnabled = enable;
    }

    public void setFadeEnabled(boolean enable) {
        fadeEnabled = enable;
    }

    public void setFadeFactor(float factor) {
        fadeFactor = factor;
    }
}
