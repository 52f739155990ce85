// CPU stand-in for the OpenGL ES renderer's filter group: each filter is one pass over the bitmap.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters = new ArrayList<>();

    /**
     * Null is added here and fails later in apply. The library's addFilter ignores null.
     */
    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
    }

    /**
     * Applies the filters in the order they were added, each to the previous one's output, as the
     * renderer's passes do (every pass clamps its colours to 0..255).
     */
    @Override
    Bitmap apply(Bitmap source) {
        Bitmap result = super.apply(source);
        for (GPUImageFilter filter : filters) {
            Bitmap next = filter.apply(result);
            result.recycle();
            result = next;
        }
        return result;
    }
}
