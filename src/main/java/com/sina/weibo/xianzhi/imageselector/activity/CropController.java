package com.sina.weibo.xianzhi.imageselector.activity;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Holds the position and scale of the bitmap in an ImageCropView: pinch changes scale (never
 * below minScale), drag moves center, and limitBounds keeps the bitmap covering the crop square.
 */
final class CropController {
    int bitmapWidth;
    int bitmapHeight;
    float scale = 1.0F;
    float minScale = 1.0F;
    /** Where the bitmap centre is drawn, in view coordinates. */
    final PointF center = new PointF();
    int cropWidth;
    int cropHeight;
    /** Only right and bottom are used, as the view's centre point. */
    Rect viewCenterRect = new Rect();
    final ScaleGestureDetector scaleDetector;
    final GestureDetector dragDetector;

    CropController(ImageCropView view) {
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(minScale, scale * detector.getScaleFactor());
                return true;
            }
        });
        dragDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                center.offset(-distanceX, -distanceY);
                return true;
            }
        });
    }

    /**
     * Puts the bitmap centre back on the view centre.
     */
    void resetTranslation() {
        center.set(viewCenterRect.right, viewCenterRect.bottom);
    }

    /**
     * Raises scale to minScale and moves center so no edge of the bitmap lies inside the square.
     */
    void limitBounds() {
        scale = Math.max(scale, minScale);
        float halfWidth = bitmapWidth * scale / 2.0F;
        float halfHeight = bitmapHeight * scale / 2.0F;
        float cx = viewCenterRect.right;
        float cy = viewCenterRect.bottom;
        center.x = Math.max(cx + cropWidth / 2.0F - halfWidth, Math.min(cx - cropWidth / 2.0F + halfWidth, center.x));
        center.y = Math.max(cy + cropHeight / 2.0F - halfHeight, Math.min(cy - cropHeight / 2.0F + halfHeight, center.y));
    }
}
