package com.sina.gifdecoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays a GIF file through GifDecoder: each frame is decoded into one buffer bitmap, drawn over
 * the bounds, and the next frame is scheduled after the delay the decoder returns. recycle()
 * stops playback and frees the native handle and the buffer.
 */
public class GifDrawable extends Drawable implements Runnable, GifDecoder.GifRecyclable {
    private final GifDecoder decoder = new GifDecoder();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap buffer;
    private boolean recycled;

    public GifDrawable(String filePath) throws GifIOException {
        // Filled by the native loader: width and height first.
        int[] meta = new int[5];
        decoder.loadGif(filePath, meta);
        decoder.frameSource = this;
        buffer = Bitmap.createBitmap(meta[0], meta[1], Bitmap.Config.ARGB_8888);
        run();
    }

    @Override
    public void run() {
        if (recycled) {
            return;
        }
        long delay = decoder.updateFrame(buffer);
        invalidateSelf();
        if (delay > 0) {
            scheduleSelf(this, SystemClock.uptimeMillis() + delay);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) {
            canvas.drawBitmap(buffer, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return buffer.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return buffer.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;
        unscheduleSelf(this);
        decoder.recycle();
        buffer.recycle();
    }
}
