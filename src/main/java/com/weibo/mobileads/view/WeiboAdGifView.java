package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plays a cached GIF ad, scaled to fit the view and centred, looping.
 */
public class WeiboAdGifView extends View {
    /**
     * Set by AdViewBuilder for each GIF it builds: false for a flash ad, true for others.
     */
    public static boolean sSkipGifListener = false;

    private Movie movie;
    private long startTime = 0;

    public WeiboAdGifView(Context context) {
        super(context);
        // Movie is drawn in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * uri is a file:// cache URL; width and height are layout sizes in pixels or MATCH_PARENT.
     */
    public void loadGifFitScreen(Uri uri, int width, int height) {
        movie = uri == null || uri.getPath() == null ? null : Movie.decodeFile(uri.getPath());
        startTime = 0;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
