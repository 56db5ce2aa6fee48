/*
 * Holds only a private View subclass with the two standard constructors and no drawing or sizing
 * of its own.
 */
package com.sina.weibo.xianzhi.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class StatusBarUtils {
	
	private static class StatusBarView extends View{

		public StatusBarView(Context context) {
			super(context);
		}

		public StatusBarView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
}
