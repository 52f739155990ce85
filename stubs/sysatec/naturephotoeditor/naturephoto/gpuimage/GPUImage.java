// CPU stand-in for the OpenGL ES renderer GPUImage: the filters run through android.graphics.ColorMatrix.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here. The library's constructor throws when OpenGL ES 2.0 is
     * unsupported.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The renderer draws to a surface here; this stand-in has none, so there is nothing to do.
     */
    public void requestRender() {
    }

    /**
     * A new bitmap holding the source with the current filter applied; the source is left as it is.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
