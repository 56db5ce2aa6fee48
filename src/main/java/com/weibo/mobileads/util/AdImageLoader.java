package com.weibo.mobileads.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Decodes cached ad images and draws the SDK's close button (the SDK has no resources).
 */
public final class AdImageLoader {

    private static Bitmap closeButton = null;

    /**
     * fileUrl is a cache URL from AdUtil.getCacheFileUrl ("file://..."). Returns null when it is
     * empty or the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String path = fileUrl.startsWith("file://") ? fileUrl.substring("file://".length()) : fileUrl;
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            AdLog.logError("loadBitmap OOM", e);
            return null;
        }
    }

    /**
     * Draws the close button ahead of its first use; sizePx -1 means 30 dp.
     */
    public static void prepare(Context context, int sizePx) {
        getCloseButtonBitmap(context, sizePx);
    }

    /**
     * A dark translucent circle with a white cross, sizePx square (-1 means 30 dp). The first
     * bitmap drawn is kept and returned on later calls.
     */
    public static synchronized Bitmap getCloseButtonBitmap(Context context, int sizePx) {
        if (closeButton == null || closeButton.isRecycled()) {
            int size = sizePx > 0 ? sizePx
                    : (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x99000000);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size / 12f);
            float inset = size * 0.3f;
            canvas.drawLine(inset, inset, size - inset, size - inset, paint);
            canvas.drawLine(size - inset, inset, inset, size - inset, paint);
            closeButton = bitmap;
        }
        return closeButton;
    }
}
