/*
 * Parses a successful load-more response. Every entry of data.cards goes through CardParser
 * against the loader's current topic, and the combined list goes to the loader's callback together
 * with the LoadMoreInfo the request was made for, so the view knows which placeholder the page
 * fills. A response without a data object is reported as a data error.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoadMoreCallback implements SuccessListener {
    final TopicCardLoader loader;
    final LoadMoreInfo loadMoreInfo;

    LoadMoreCallback(TopicCardLoader t, LoadMoreInfo l){
        loader = t;
        loadMoreInfo = l;
    }

    @Override
    public final void onSuccess(Object response) {
        JSONObject response1 = (JSONObject) response;
        response1.toString();
        JSONObject dataObj = response1.optJSONObject("data");
        if(dataObj == null) {
            loader.callback.onLoadFailed(NetError.dataErrorDesc);
        }else {
            List<BaseCardInfo> cardInfoList = new ArrayList<>();
            JSONArray dataArray = dataObj.optJSONArray("cards");
            if(dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject cardObj = dataArray.optJSONObject(i);
                    // loader.cardInfo comes from the latest parsed loadTopicCard response; these
                    // pages are always parsed with the notice flag off.
                    List<BaseCardInfo> list = CardParser.parseCards(loader.cardInfo, cardObj, false);
                    cardInfoList.addAll(list);
                }
                loader.callback.onMoreLoaded(cardInfoList, loadMoreInfo);
            }
        }
    }
}
