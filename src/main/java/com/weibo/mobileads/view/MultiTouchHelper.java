/*
 * Holds the state for a two-pointer scale gesture: the listener, a progress flag, a running scale
 * that starts at 1, a focus point, the system touch slop, and the start and current events. The
 * static getSpan method measures how far apart the first two pointers are.
 */
package com.weibo.mobileads.view;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.weibo.mobileads.util.MotionEventCompat;

public final class MultiTouchHelper {
	ScaleListener listener;
	
	boolean inProgress = false;
	
	float scale = 1.0f;
	PointF focus = new PointF();
	
	int touchSlop;
	
	MotionEvent startEvent;
	MotionEvent currentEvent;
	
	public MultiTouchHelper(final ScaleListener listener) {
		this.listener = listener;
		
		// The static, deprecated getTouchSlop returns a fixed value that does not scale with
		// display density.
		this.touchSlop = ViewConfiguration.getTouchSlop();
	}
	
	interface ScaleListener {
		public boolean onScale(final MotionEvent startEvent, final MotionEvent currentEvent,
				final PointF focusPoint, final float focusSpan);
		
		public boolean onPointerDown(final MotionEvent currentEvent, final MotionEvent extraEvent);
		
		public boolean onPointerMove(final MotionEvent startEvent, final MotionEvent currentEvent,
				final MotionEvent extraEvent);
	}
	
	// Distance between the first two pointers of the event.
	@SuppressWarnings("deprecation")
	static float getSpan(final MotionEvent event) {
		// The event needs at least two pointers; e.g. pointers at (0,0) and (3,4) give sqrt(9 +
		// 16) = 5.
		float x = MotionEventCompat.PointerCompat.getX(event, 0) - MotionEventCompat.PointerCompat.getX(event, 1);
		float y = MotionEventCompat.PointerCompat.getY(event, 0) - MotionEventCompat.PointerCompat.getY(event, 1);
	    return FloatMath.sqrt(x * x + y * y);
	}

}
