/*
 * Specializes BaseFeedList to BaseCardInfo items, keeping the three standard view constructors so
 * it can be built in code or inflated from XML.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.content.Context;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;

public class MainFeedList extends BaseFeedList<BaseCardInfo> {


	public MainFeedList(Context context) {
		super(context);
	}

	public MainFeedList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainFeedList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


}
