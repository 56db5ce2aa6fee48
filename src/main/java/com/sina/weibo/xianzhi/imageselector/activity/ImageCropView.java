/*
 * A custom image view that draws its bitmap itself and lets the user pan and pinch it beneath a
 * fixed, centred square. The square's side is the view's shorter side, and everything outside it
 * is covered with a dark mask and edged with white lines. Position, zoom and bounds live in a
 * CropController that the view shares with its touch detectors. setImageBitmap and onSizeChanged
 * both recompute the square and minimum zoom. crop() replays the same transform into a bitmap the
 * size of the square, so the output matches what is on screen.
 */
package com.sina.weibo.xianzhi.imageselector.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

public class ImageCropView extends AppCompatImageView {
    private Paint bitmapPaint = new Paint();
    private Paint cutOverlayPaint = new Paint();
    private Paint linePaint = new Paint();
    private Bitmap bitmap;
    /**
     * Reused for every draw and rebuilt from the controller's current state each time, so no
     * transform piles up between frames.
     */
    private Matrix transMatrix = new Matrix();
    private CropController cropController;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.cropController = new CropController(this);
        // Filtering smooths the bitmap when it is drawn at non-integer scales.
        this.bitmapPaint.setFilterBitmap(true);
        this.linePaint.setColor(Color.WHITE);
        this.linePaint.setStrokeWidth(ScreenUtils.dpToPx(1.0F));
        this.cutOverlayPaint.setColor(0x99000000);
        this.cutOverlayPaint.setFlags(cutOverlayPaint.getFlags() | Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            // The bitmap is drawn first and the mask second, so the mask darkens the image outside
            // the square.
            drawBitmap(canvas);
            drawSquareOverlay(canvas);
        }
    }

    private void drawBitmap(Canvas canvas) {
        this.transMatrix.reset();
        CropController cropController = this.cropController;
        Matrix matrix = this.transMatrix;
        // The order is: move the bitmap's centre to the origin, scale about it, then move it to
        // the controller's centre. For example, with a 400x300 bitmap, scale 2 and centre
        // (540,960), the top-left corner maps (0,0)→(-200,-150)→(-400,-300)→(140,660).
        matrix.postTranslate(-cropController.bitmapWidth / 2.0F, -cropController.bitmapHeight / 2.0F);
        matrix.postScale(cropController.scale, cropController.scale);
        matrix.postTranslate(cropController.center.x, cropController.center.y);
        canvas.drawBitmap(bitmap, transMatrix, this.bitmapPaint);
    }

    private void drawSquareOverlay(Canvas canvas) {
        int width = cropController.cropWidth;
        int height = cropController.cropHeight;
        // These are the horizontal and vertical margins around the centred square. For a 1080x1920
        // view with a 1080 square, they are 0 and 420.
        int floor1 = (this.getWidth() - width) / 2;
        int floor2 = (this.getHeight() - height) / 2;
        // Draws four bands (left, top, right, bottom) that together cover everything outside the
        // square.
        canvas.drawRect(0.0F, floor2, floor1, this.getHeight() - floor2, this.cutOverlayPaint);
        canvas.drawRect(0.0F, 0.0F, this.getWidth(), floor2, this.cutOverlayPaint);
        canvas.drawRect(this.getWidth() - floor1, floor2, this.getWidth(), this.getHeight() - floor2, this.cutOverlayPaint);
        canvas.drawRect(0.0F, this.getHeight() - floor2, this.getWidth(), this.getHeight(), this.cutOverlayPaint);
        int i = ScreenUtils.dpToPx(1.0F);
        canvas.drawLine(0.0F, floor2, this.getWidth(), floor2, this.linePaint);
        canvas.drawLine(0.0F, this.getHeight() - floor2, this.getWidth(), this.getHeight() - floor2, this
                .linePaint);
        // The vertical lines sit half a stroke in from the view's left and right edges, so the 1dp
        // stroke is not clipped.
        canvas.drawLine(i / 2, floor2, i / 2, this.getHeight() - floor2, this.linePaint);
        canvas.drawLine(this.getWidth() - i / 2, floor2, this.getWidth() - i / 2, this.getHeight() - floor2, this
                .linePaint);
    }

    @Override
    public void setImageResource(int resId) {
        // An id of 0 or less clears the bitmap instead of decoding a resource.
        setImageBitmap(resId > 0 ? BitmapFactory.decodeResource(this.getResources(), resId) : null);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The bitmap is not passed to the superclass. onDraw draws it through the controller's
        // matrix instead.
        this.bitmap = bitmap;
        this.resetBitmapWindowSize();
        invalidate();
    }

    private void resetBitmapWindowSize() {
        boolean bitmapIsNull = bitmap == null;
        int bitmapWidth = bitmapIsNull ? 0 : bitmap.getWidth();
        int bitmapHeight = bitmapIsNull ? 0 : bitmap.getHeight();
        CropController cropController = this.cropController;

        int width = this.getWidth(), height = this.getHeight();
        // Only the right and bottom of this rect are used later, as the view's centre point.
        cropController.viewCenterRect = new Rect(0, 0, width / 2, height / 2);
        // If the bitmap or the view has a zero size, the crop size keeps its previous values.
        // onSizeChanged recomputes it once layout gives a size.
        if (bitmapWidth != 0 && bitmapHeight != 0 && height != 0 && width != 0) {
            // The square crop area fits the shorter side of the view
            if (1.0F > width / (float) height) {
                cropController.cropWidth = width;
                cropController.cropHeight = (int) (cropController.cropWidth * 1.0F);
            } else {
                cropController.cropHeight = height;
                cropController.cropWidth = (int) (cropController.cropHeight * 1.0F);
            }
        }
        cropController.bitmapWidth = bitmapWidth;
        cropController.bitmapHeight = bitmapHeight;
        if (cropController.bitmapWidth > 0 && cropController.bitmapHeight > 0) {
            // The larger of the two ratios makes the bitmap cover the whole square. For example, a
            // 1080 square over a 400x300 bitmap gives max(2.7, 3.6) = 3.6.
            cropController.minScale = Math.max(cropController.cropWidth / (float) cropController.bitmapWidth,
                    cropController.cropHeight / (float) cropController.bitmapHeight);
            // Keeps the user's current zoom if it is already above the new minimum.
            cropController.scale = Math.max(cropController.scale, cropController.minScale);
            cropController.resetTranslation();
            cropController.center.set(cropController.viewCenterRect.right, cropController.viewCenterRect.bottom);
            cropController.limitBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetBitmapWindowSize();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Super still runs first. The crop gestures are added on top of its handling.
        boolean ret = super.dispatchTouchEvent(event);
        if (this.isEnabled()) {
            CropController cropController = this.cropController;
            // Every event goes to both detectors, so pinch and drag can act in the same gesture.
            cropController.scaleDetector.onTouchEvent(event);
            cropController.dragDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                // Bounds are enforced only when a finger lifts, not during the gesture.
                cropController.limitBounds();
            }
            invalidate();
            // Returning true while enabled keeps the rest of the gesture coming to this view. A
            // disabled view returns whatever super returned.
            ret = true;
        }
        return ret;
    }

    /**
     * Returns null when no bitmap is set. Otherwise the result is exactly cropWidth by cropHeight
     * pixels.
     */
    public Bitmap crop() {
        Bitmap result = null;
        if (bitmap != null) {
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // A bitmap with no reported config falls back to ARGB_8888, so createBitmap always
            // gets a config.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            int imageHeight = cropController.cropHeight;
            int imageWidth = cropController.cropWidth;
            result = Bitmap.createBitmap(imageWidth, imageHeight, bitmapConfig);
            Canvas canvas = new Canvas(result);
            // Shifting by the negative margins puts the square's top-left at the canvas origin.
            // For a 1080x1920 view, that is a translate of (0, -420).
            canvas.translate(-(this.getWidth() - imageWidth) / 2, -(this.getHeight() - imageHeight) / 2);
            this.drawBitmap(canvas);
        }
        return result;
    }
}
