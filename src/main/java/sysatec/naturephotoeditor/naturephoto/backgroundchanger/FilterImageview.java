/*
 * Keeps a private copy of a source bitmap and shows a contrast, brightness and saturation filtered
 * version of it. Callers set the copy with setOrgBit and store slider values through the setters.
 * They then call applyFilters, which builds a GPUImage filter group on a worker thread under a
 * blocking progress dialog. The dialog's dismiss listener puts the result on screen. setFlip
 * mirrors the stored source and runs the same pipeline again, and opacity is applied straight to
 * the view's alpha.
 */
package sysatec.naturephotoeditor.naturephoto.backgroundchanger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import sysatec.naturephotoeditor.naturephoto.R;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImage;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageFilter;
import sysatec.naturephotoeditor.naturephoto.gpuimage.GPUImageFilterGroup;

public class FilterImageview extends AppCompatImageView {
    public Bitmap orgBit, tempBit;

    /**
     * Brightness slider value; applyFilters adds 25 to it before adjusting, so the default of 25
     * reaches the adjuster as 50.
     */
    public int brSeekVal = 25;
    public GPUImage gpuImage;
    public int coSeekVal = 50;
    public int saSeekVal = 50;
    public Context ctx;
    private int height;
    private int opacityVal = 255;
    private int width;

    public FilterImageview(Context context) {
        super(context);
        ctx = context;
        this.gpuImage = new GPUImage(ctx);
    }

    public FilterImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        this.gpuImage = new GPUImage(ctx);
    }

    public FilterImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
        this.gpuImage = new GPUImage(ctx);
    }

    /**
     * Expects orgBit to have been set through setOrgBit or setFlip. The seek values are read on
     * the worker thread when it runs, so set them before calling.
     */
    public void applyFilters() {
        final ProgressDialog progress = ProgressDialog.show(ctx, "", getResources().getString(R.string.processing_image), true);
        progress.setCancelable(false);

        new Thread(new Runnable() {
            public void run() {
                try {

                    GPUImageFilter contrast = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.CONTRAST);
                    GPUImageFilter brightness = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.BRIGHTNESS);
                    GPUImageFilter saturation = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.SATURATION);

                    GPUImageFilterTools.FilterAdjuster contrastadjuster = new GPUImageFilterTools.FilterAdjuster(contrast);
                    contrastadjuster.adjust(coSeekVal);

                    GPUImageFilterTools.FilterAdjuster brightnessadjuster = new GPUImageFilterTools.FilterAdjuster(brightness);
                    // The offset means a slider value of 0 adjusts brightness by 25 and a value of
                    // 75 adjusts it by 100.
                    brightnessadjuster.adjust(brSeekVal + 25);

                    GPUImageFilterTools.FilterAdjuster saturationadjuster = new GPUImageFilterTools.FilterAdjuster(saturation);
                    saturationadjuster.adjust(saSeekVal);


                    GPUImageFilterGroup filter = new GPUImageFilterGroup();
                    filter.addFilter(contrast);
                    filter.addFilter(brightness);
                    filter.addFilter(saturation);

                    gpuImage.setFilter(filter);
                    gpuImage.requestRender();

                    // Shrink the source by 10% and retry until the filtered bitmap fits in memory
                    while (true) {
                        try {
                            tempBit = gpuImage.getBitmapWithFilterApplied(orgBit);
                            break;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            orgBit = Bitmap.createScaledBitmap(orgBit, (int) (orgBit.getWidth() * 0.9), (int) (orgBit.getHeight() * 0.9), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                progress.dismiss();
            }
        }).start();

        // Runs when the worker thread dismisses the dialog, and shows the newest filtered bitmap
        // if one exists.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (tempBit != null) {
                    setImageBitmap(tempBit);
                }

            }
        });

    }

    public Bitmap getOrgBit() {
        return orgBit;
    }

    /**
     * Stores a mutable copy in the same pixel config, so later flips, shrinks and filters never
     * touch the caller's bitmap. A null argument throws when copy is called on it.
     */
    public void setOrgBit(Bitmap orgBit) {
        this.orgBit = orgBit.copy(orgBit.getConfig(), true);
        setImageBitmap(this.orgBit);
    }

    /**
     * Replaces the stored source with its horizontal mirror and shows it unfiltered at once. The
     * filtered mirror then takes its place when applyFilters finishes.
     */
    public void setFlip() {
        Matrix m = new Matrix();
        m.postScale(-1, 1);   //Horizontal
        orgBit = Bitmap.createBitmap(orgBit, 0, 0, orgBit.getWidth(), orgBit.getHeight(), m, true);
        setImageBitmap(orgBit);
        applyFilters();
    }

    public int getCoSeekVal() {
        return coSeekVal;
    }

    public void setCoSeekVal(int coSeekVal) {
        this.coSeekVal = coSeekVal;
    }

    public int getOpacityVal() {
        return opacityVal;
    }

    /**
     * Maps 0 to 255 onto view alpha 0 to 1, so 128 gives about 0.502.
     */
    public void setOpacityVal(int opacityVal) {
        this.opacityVal = opacityVal;
        setAlpha(opacityVal / 255f);
    }

    public int getBrSeekVal() {
        return brSeekVal;
    }

    public void setBrSeekVal(int brSeekVal) {
        this.brSeekVal = brSeekVal;
    }

    public int getSaSeekVal() {
        return saSeekVal;
    }

    public void setSaSeekVal(int saSeekVal) {
        this.saSeekVal = saSeekVal;
    }
}
