package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

// SKELETON (compile-only, to be replaced)
public class GPUImage {
    public GPUImage(Context context) { }
    public void setFilter(GPUImageFilter filter) { }
    public void requestRender() { }
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) { return bitmap; }
}
