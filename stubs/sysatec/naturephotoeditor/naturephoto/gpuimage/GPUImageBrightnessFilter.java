// CPU stand-in for the OpenGL ES renderer's brightness filter: colour + brightness as a ColorMatrix.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness = 0.0f;

    /**
     * -1 gives black, 0 leaves the picture as it is, 1 gives white.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float offset = 255 * brightness;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }
}
