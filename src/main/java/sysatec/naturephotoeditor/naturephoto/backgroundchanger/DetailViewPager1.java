package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

// SKELETON (compile-only, to be replaced)
public class DetailViewPager1 extends ViewPager {
    public DetailViewPager1(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setAnimationEnabled(boolean enable) { }
    public void setFadeEnabled(boolean enable) { }
    public void setFadeFactor(float factor) { }
}
