/*
 * Callback receiving the updated must and could keyword lists.
 */
package com.sina.weibo.xianzhi.topic;

import java.util.ArrayList;

public interface OnKeyWordsChangedListener {
	public void onKeyWordsChanged(ArrayList<String> mustKeyWords
			, ArrayList<String> couldKeyWords);
}
