/*
 * Scales a bitmap until it covers the target size, then crops the overflow on one axis, shifting
 * the kept window toward a focus point given as fractions of the source width and height.
 * transform borrows a same-sized bitmap from the Glide pool, and center draws into it, or into a
 * new bitmap, through a scale-and-translate matrix. A borrowed bitmap that goes unused is returned
 * to the pool or recycled.
 */
package com.sina.weibo.xianzhi.sdk.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * 图片展示裁剪处理.
 */
public final class PortraitCenterCrop extends BitmapTransformation {

    /**
     * Focus fractions; on the cropped axis, a value at or below 0.0001 falls back to plain
     * centering.
     */
    private double focusY;
    private double focusX;

    public PortraitCenterCrop(Context context, double focusX, double focusY) {
        super(context);
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // May return null, in which case center allocates a new bitmap of the same config.
        Bitmap toReuse = pool.get(outWidth, outHeight, config);
        Bitmap result = center(toReuse, toTransform, outWidth, outHeight);
        // When the source already has the target size, center returns it unchanged, so the
        // borrowed bitmap was never drawn into and is handed back.
        if (toReuse != null && toReuse != result && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        return result;
    }

    /* 按焦点位置缩放并裁剪，焦点尽量居中，不超出图片边界 */
    private Bitmap center(Bitmap recycled, Bitmap toCrop, int width, int height) {
        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        }

        float scale;
        float dx = 0;
        float dy = 0;
        Matrix m = new Matrix();
        // Cross-multiplied aspect test, true when the source is relatively wider, so height is
        // matched and width is cropped. Example: 200x100 into 100x100 gives scale 1. With focusX
        // 0.8 the focus lands at 160, past 200-50=150, so dx clamps to 100-200=-100 and the right
        // edge shows. With focusX 0.5 it lands at 100, and dx=50-100=-50 is the centered window.
        if (toCrop.getWidth() * height > toCrop.getHeight() * width) {
            scale = (float) height / (float) toCrop.getHeight();
            if (this.focusX > 0.0001) {
                int imageFocusX = (int) (this.focusX * toCrop.getWidth() * scale);
                // These branches keep the focus at the middle of the output but never shift past
                // either edge of the scaled source.
                if (imageFocusX < 0.5 * width) {
                    dx = 0;
                } else if (imageFocusX > toCrop.getWidth() * scale - 0.5 * width) {
                    dx = width - toCrop.getWidth() * scale;
                } else {
                    dx = (float) (0.5 * width - imageFocusX);
                }
            } else {
                dx = (width - toCrop.getWidth() * scale) * 0.5f;
            }
        } else {
            scale = (float) width / (float) toCrop.getWidth();
            if (this.focusY > 0.0001) {
                int imageFocusY = (int) (this.focusY * toCrop.getHeight() * scale);
                if (imageFocusY < 0.5 * height) {
                    dy = 0;
                } else if (imageFocusY > toCrop.getHeight() * scale - 0.5 * height) {
                    dy = height - toCrop.getHeight() * scale;
                } else {
                    dy = (float) (0.5 * height - imageFocusY);
                }
            } else {
                dy = (height - toCrop.getHeight() * scale) * 0.5f;
            }
        }
        m.setScale(scale, scale);
        // Offsets are rounded to whole pixels before translating.
        m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        Bitmap result;
        if (recycled != null) {
            result = recycled;
        } else {
            Bitmap.Config config = toCrop.getConfig() != null
                    ? toCrop.getConfig() : Bitmap.Config.ARGB_8888;
            result = Bitmap.createBitmap(width, height, config);
        }
        // Copies the source's alpha setting to the output before drawing.
        TransformationUtils.setAlpha(toCrop, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(toCrop, m, paint);
        return result;
    }

    @Override
    public String getId() {
        // Includes both focus values, so crops with different focus points get different cache
        // keys.
        return "PortraitCenterCrop" + ".com.sina.weibo.common.imageloader.transformation"
                + "(" + focusX + "," + focusY + ")";
    }
}
