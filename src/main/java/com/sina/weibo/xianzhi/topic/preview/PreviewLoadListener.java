/*
 * Turns the preview response into rows for the fragment's feed list. The topic header card parsed
 * from data.cardinfo always goes first, followed by posts from the mblogs array of the first
 * element in data.cards. The list is handed to feedList, auto-play is scheduled, and a hint layout
 * is added when no post survived parsing. A response without a data object changes nothing.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PreviewLoadListener implements SuccessListener {
    private final TopicPreviewFragment fragment;

    PreviewLoadListener(TopicPreviewFragment previewFragment) {
        fragment = previewFragment;
    }

    @Override
    public final void onSuccess(Object response) {
        JSONObject resultObject = (JSONObject) response;
        JSONObject dataObject = resultObject.optJSONObject("data");
        if (null != dataObject) {
            TopicCardInfo info = TopicCardInfo.fromJson(dataObject.optJSONObject("cardinfo"), 13);
            JSONArray cardArray = dataObject.optJSONArray("cards");
            ArrayList cardInfoList = new ArrayList<>();
            cardInfoList.add(info);
            // A missing cards array or a non-object first card leaves only the header, which
            // triggers the hint below.
            if (null != cardArray && null != cardArray.optJSONObject(0)) {
                JSONArray feedJsonArray = cardArray.optJSONObject(0).optJSONArray("mblogs");
                if (null != feedJsonArray && feedJsonArray.length() > 0) {
                    for (int i = 0; i < feedJsonArray.length(); i++) {
                        JSONObject jsonObject = feedJsonArray.optJSONObject(i);
                        // Null array entries, and entries for which MBlogCardInfo.fromJson returns
                        // null, are skipped, so three mblogs with one null entry give a list of
                        // three.
                        if (null != jsonObject) {
                            MBlogCardInfo mblogInfo = MBlogCardInfo.fromJson(jsonObject);
                            if (null != mblogInfo) {
                                cardInfoList.add(mblogInfo);
                            }
                        }
                    }
                }
            }
            fragment.feedList.onLoadDataOK(cardInfoList);
            fragment.scheduleAutoPlay();
            // Only the header card: show the empty hint below it
            if (cardInfoList.size() == 1) {
                View postBarView = View.inflate(fragment.activity, R.layout.e4, null);
                RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The hint sits 341dp from the top of the root view; rootView, inflated from
                // layout ah, must be a ViewGroup for the addView cast below.
                barParams.topMargin = ScreenUtils.dpToPx(341.0F);
                postBarView.setLayoutParams(barParams);
                ((ViewGroup) fragment.rootView).addView(postBarView);
            }
        }
    }
}
