/*
 * Draws a small translucent rounded button with a text label on a SurfaceView shown above its
 * window, and reports a press to a SkipListener. Sizes are fixed in dp and converted to pixels
 * once in the constructor; each time the surface is created, a new thread draws the button once.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.weibo.mobileads.util.DeviceUtil;

public class SkipButtonView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private Context mContext;
	private SurfaceHolder mHolder = null;
	private Canvas mCanvas ;
	private Paint mPaint = new Paint();
	private float mWidth,mHeight,mTextX,mTextY;
	private float mTextSize;
	private SkipListener mSkipListener = null;

	public SkipButtonView(Context context) {
		super(context);
		mContext = context;
		initDimensions(context);
		mHolder = getHolder();
		// Z-order on top is requested only on SDK level 5 and above.
		if (DeviceUtil.isSdkAtLeast(5)) {
			setZOrderOnTop(true);
		}
		// An RGBA surface lets the cleared area around the rounded corners stay see-through.
		mHolder.setFormat(PixelFormat.RGBA_8888);
		mHolder.addCallback(this);
	}

    /**
     * Example at density 2: the button is 86x48 px, the text starts at x = 43 - 22 = 21 with
     * baseline y = 24 + 8 = 32, and text size is 24 px.
     */
    private void initDimensions(Context context) {
        mHeight = dp2px(context, 24);
        mWidth = dp2px(context,43);
        mTextX = mWidth / 2 - dp2px(context,11);
        mTextY = mHeight / 2 + dp2px(context,4);
        mTextSize = dp2px(context, 12); 
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Each surface creation starts one thread that draws once and exits; size changes do not
	 * redraw.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	public void run() {
		drawSkipButton();
	}

	/**
	 * Rounds half up: 43 dp at density 1.5 gives 64.5 + 0.5, so 65 px.
	 */
	public int dp2px(Context context,float dp) {
		DisplayMetrics metrics = DeviceUtil.getDisplayMetrics2(context);
		return (int)( metrics.density*dp + 0.5f);
	}

	public SkipListener getFlashAd() {
		return mSkipListener;
	}
	
	public void setOnSkipListener(SkipListener skipListener) {
		mSkipListener = skipListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down reports onSkip(true); every event is consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mSkipListener != null)
				mSkipListener.onSkip(true);
		}
		return true;
	}

	private void drawSkipButton() {
		
		mPaint.setAntiAlias(true);
		// lockCanvas returns null while the surface is not valid; the draw is then skipped with no
		// retry.
		mCanvas = mHolder.lockCanvas(null);
		if (mCanvas != null) {
			// Clear to transparent, fill a 3 dp rounded rectangle in black at 0x66 alpha, then
			// draw the label in opaque white.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mPaint.setARGB(0x66,0,0,0);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			RectF rect = new RectF(0, 0, mWidth, mHeight);
			mCanvas.drawRoundRect(rect, dp2px(mContext,3), dp2px(mContext,3), mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(0);
			mPaint.setTextSize(mTextSize);
			mPaint.setARGB(0xFF,0xFF,0xFF,0xFF);
			mCanvas.drawText("跳过", mTextX, mTextY, mPaint);
			mHolder.unlockCanvasAndPost(mCanvas);
		}
	}

}
