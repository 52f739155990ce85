package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;

import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageBrightnessFilter;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageContrastFilter;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageFilter;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageSaturationFilter;

/**
 * Makes the filters FilterImageview chains and sets them from its 0..100 seek values.
 */
public class GPUImageFilterTools {

    public enum FilterType { CONTRAST, BRIGHTNESS, SATURATION }

    /**
     * A new filter of the given type at its neutral value, which leaves the picture as it is.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            default:
                throw new IllegalArgumentException("Unknown filter type: " + type);
        }
    }

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Maps percentage 0..100 onto the filter's range, so that 50 is the neutral value:
         * contrast 0..2, brightness -1..1, saturation 0..2.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            }
        }

        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }
}
