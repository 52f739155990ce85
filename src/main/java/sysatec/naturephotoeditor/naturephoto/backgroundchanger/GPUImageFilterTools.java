package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;

import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageFilter;

// SKELETON (compile-only, to be replaced)
public class GPUImageFilterTools {
    public enum FilterType { CONTRAST, BRIGHTNESS, SATURATION }
    public static GPUImageFilter createFilterForType(Context context, FilterType type) { return new GPUImageFilter(); }
    public static class FilterAdjuster {
        public FilterAdjuster(GPUImageFilter filter) { }
        public void adjust(int percentage) { }
    }
}
