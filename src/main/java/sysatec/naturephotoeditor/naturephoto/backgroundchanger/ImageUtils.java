package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and unit helpers shared by the eraser, feather, paste and video screens.
 */
public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens a content://, file:// or android.resource:// Uri, or a bare file path such as the
     * one ExtractBGFromVideo hands on.
     */
    private static InputStream open(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Only the bounds are read: outWidth and outHeight hold the image size, -1 when it cannot
     * be read.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri, context)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Decodes the image so that its longer side is size pixels at most: sampled down by powers
     * of two while it stays at least size, then scaled to exactly size. Null when it cannot be
     * decoded.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int size) {
        try {
            BitmapFactory.Options dims = getBitmapDims(uri, context);
            int longer = Math.max(dims.outWidth, dims.outHeight);
            if (longer <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (longer / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = open(uri, context)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) > size) {
                bitmap = resizeBitmap(bitmap, size, size);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The size of a width x height image fitted inside maxWidth x maxHeight, aspect kept, as
     * {width, height}.
     */
    public static float[] getResizeDim(float width, float height, float maxWidth, float maxHeight) {
        float ratio = Math.min(maxWidth / width, maxHeight / height);
        return new float[]{width * ratio, height * ratio};
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float[] dim = getResizeDim(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(dim[0])),
                Math.max(1, Math.round(dim[1])), true);
    }

    /**
     * A width x height bitmap covered with the drawable resId, repeated from the top left.
     */
    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawRect(0, 0, width, height, paint);
        return result;
    }

    /**
     * The background that ShaderView's magnifier shows behind the image: resId tiled over a
     * square of 150 dp, the magnifier's size.
     */
    public static Bitmap getBgCircleBit(Context context, int resId) {
        int size = dpToPx(context, 150);
        return getTiledBitmap(context, resId, size, size);
    }

    /**
     * The original's pixels, each keeping only as much of its alpha as the mask's pixel at the
     * same place has. The mask is scaled to the original's size when they differ.
     */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        int width = original.getWidth();
        int height = original.getHeight();
        if (mask.getWidth() != width || mask.getHeight() != height) {
            mask = Bitmap.createScaledBitmap(mask, width, height, true);
        }
        int[] pixels = new int[width * height];
        int[] maskPixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        mask.getPixels(maskPixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = (pixels[i] >>> 24) * (maskPixels[i] >>> 24) / 255;
            pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The text set in the given typeface, for dialog messages.
     */
    public static SpannableString getSpannableString(Context context, final Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(typeface);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(typeface);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
