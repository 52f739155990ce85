// CPU stand-in for the OpenGL ES renderer's contrast filter: (colour - 0.5) * contrast + 0.5 as a ColorMatrix.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1.0f;

    /**
     * 0 gives flat grey, 1 leaves the picture as it is, 2 doubles the contrast.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float offset = 127.5f * (1 - contrast);
        return new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
    }
}
