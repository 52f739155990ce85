// CPU stand-in for the OpenGL ES renderer's filter: the colour change is a ColorMatrix drawn on a Canvas.
package sysatec.naturephotoeditor.naturephoto.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageFilter {

    /**
     * The colour change over R, G, B and A in 0..255. The plain filter leaves the colours as they are.
     */
    ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }

    Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
