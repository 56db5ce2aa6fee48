/*
 * Scales a bitmap so its width matches the target width and draws it from the top edge, so rows
 * below the target height are cut off. transform borrows a same-sized bitmap from the Glide pool
 * for top to draw into. It returns that bitmap to the pool, or recycles it, when top does not use
 * it.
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
 * 按宽度缩放、顶部对齐的裁剪处理.
 */
public final class TopCrop extends BitmapTransformation {

    public TopCrop(Context context) {
        super(context);
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig() != null
                ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap toReuse = pool.get(outWidth, outHeight, config);
        Bitmap result = top(toReuse, toTransform, outWidth, outHeight);
        if (toReuse != null && toReuse != result && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        return result;
    }

    /* 按目标宽度缩放，从顶部开始绘制，超出部分被裁掉 */
    private Bitmap top(Bitmap recycled, Bitmap toCrop, int width, int height) {
        if (toCrop == null) {
            return null;
        } else if (toCrop.getWidth() == width && toCrop.getHeight() == height) {
            return toCrop;
        }

        float scale;
        Matrix m = new Matrix();
        // Only width drives the scale. Example: 100x300 into 50x100 gives scale 0.5 and a 50x150
        // image whose top 100 rows are kept.
        scale = (float) width / (float) toCrop.getWidth();
        m.setScale(scale, scale);

        Bitmap result;
        if (recycled != null) {
            result = recycled;
        } else {
            Bitmap.Config config = toCrop.getConfig() != null
                    ? toCrop.getConfig() : Bitmap.Config.ARGB_8888;
            result = Bitmap.createBitmap(width, height, config);
        }
        TransformationUtils.setAlpha(toCrop, result);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(toCrop, m, paint);
        return result;
    }

    @Override
    public String getId() {
        // Constant key with no parameters, since this crop takes no settings.
        return "TopCrop" + ".com.sina.weibo.common.imageloader.transformation";
    }
}
