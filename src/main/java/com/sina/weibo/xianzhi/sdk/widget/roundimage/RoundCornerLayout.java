/*
 * RelativeLayout that clips its children to a rounded rectangle and strokes the same outline as a
 * thin border. Radius, corner mode, border width and border color come from XML attributes, with
 * defaults set in code. The outline Path is cached and rebuilt inside draw only when the view size
 * or radius changes, or after setCornerMode clears the cached radius. The clip wraps super.draw,
 * and the border is stroked afterwards so it sits on top of the children.
 */
package com.sina.weibo.xianzhi.sdk.widget.roundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class RoundCornerLayout extends RelativeLayout {
    private static final String TAG = RoundCornerLayout.class.getSimpleName();
    //default is all
    public static final int MODE_NONE = 0;
    public static final int MODE_ALL = 1;
    public static final int MODE_LEFT = 2;
    public static final int MODE_TOP = 3;
    public static final int MODE_RIGHT = 4;
    public static final int MODE_BOTTOM = 5;

    //radius of curve
    private static final int DEFAULT_RADIUS = 5;
    private static final  int BORDER_WIDTH = ScreenUtils.dpToPx(0.5f);
    private static final  int BORDER_COLOR = ResourceUtil.getColor2(AppResources.ColorRes.image_border_color);

    private int radius;
    private int innerBorderWidth;
    private int innerBorderColor;

    private int cornerMode;

    /**
     * These hold the size and radius the cached path was built for, and checkPathChanged compares
     * them with the current values.
     */
    private int width;
    private int height;

    private int lastRadius;

    private Path path;
    private Paint innerBorderPaint;

    public RoundCornerLayout(Context context) {
        this(context, null);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerLayout(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, AppResources.StyleRes.RoundCornerLayout, defAttr, 0);
        cornerMode = typeArray.getInt(AppResources.StyleRes.RoundCornerLayout_corner_mode, MODE_ALL);
        radius = typeArray.getDimensionPixelSize(AppResources.StyleRes.RoundCornerLayout_layout_corner_radius, ScreenUtils.dpToPx(DEFAULT_RADIUS));
        innerBorderWidth = typeArray.getDimensionPixelSize(AppResources.StyleRes.RoundCornerLayout_layout_inner_border_width, BORDER_WIDTH);
        innerBorderColor = typeArray.getColor(AppResources.StyleRes.RoundCornerLayout_layout_inner_border_color, BORDER_COLOR);
        typeArray.recycle();

        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        innerBorderPaint = new Paint();
        innerBorderPaint.setStyle(Paint.Style.STROKE);
        // A parent can skip draw for a ViewGroup with willNotDraw set and call dispatchDraw
        // instead. Clearing the flag makes the overridden draw run, which the clip and border
        // depend on.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerMode != MODE_NONE) {
            int clipCount = canvas.save();
            checkPathChanged();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restoreToCount(clipCount);
            // The filter is set after restore, so it applies to the border stroke that follows and
            // to later drawing on this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        } else {
            super.draw(canvas);
        }
        // The border is drawn in both branches. With MODE_NONE the path is not rebuilt, so it is
        // whatever checkPathChanged built last, or empty if no rounded mode has drawn yet.
        innerBorderPaint.setColor(innerBorderColor);
        innerBorderPaint.setStrokeWidth(innerBorderWidth);
        canvas.drawPath(path, innerBorderPaint);
    }

    /**
     * Sets the corner radius in pixels.
     */
    public void setRadius(int radius) {
        // This does not invalidate. The new radius differs from lastRadius, so the path is rebuilt
        // on the next draw, whatever triggers it.
        this.radius = radius;
    }

    public void setCornerMode(int mode) {
        // Clearing the cached radius makes the next draw rebuild the path in the new shape.
        this.cornerMode = mode;
        lastRadius = -1;
        invalidate();
    }

    private void checkPathChanged() {
        if (getWidth() != width || getHeight() != height || lastRadius != radius) {
            width = getWidth();
            height = getHeight();
            lastRadius = radius;
            path.reset();
            Path.Direction dir = Path.Direction.CW;
            switch (cornerMode) {
                case MODE_ALL:
                    path.addRoundRect(new RectF(0f, 0f, width, height), radius, radius, dir);
                    break;
                // The radii array holds x and y pairs for the top-left, top-right, bottom-right
                // and bottom-left corners. With radius 10, MODE_LEFT gives {10,10,0,0,0,0,10,10},
                // which rounds only the two left corners.
                case MODE_LEFT:
                    path.addRoundRect(new RectF(0f, 0f, width, height),
                            new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, dir);
                    break;
                case MODE_TOP:
                    path.addRoundRect(new RectF(0f, 0f, width, height),
                            new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, dir);
                    break;
                case MODE_RIGHT:
                    path.addRoundRect(new RectF(0f, 0f, width, height),
                            new float[]{0, 0, radius, radius, radius, radius, 0, 0}, dir);
                    break;
                case MODE_BOTTOM:
                    path.addRoundRect(new RectF(0f, 0f, width, height),
                            new float[]{0, 0, 0, 0, radius, radius, radius, radius}, dir);
                    break;
                default:
                    break;
            }
        }
    }


}
