// CPU stand-in for the OpenGL ES renderer's saturation filter: ColorMatrix.setSaturation.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation = 1.0f;

    /**
     * 0 gives grey, 1 leaves the picture as it is, 2 doubles the saturation.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }
}
