/*
 * Fetches a topic and its cards through SubjectShowRequest and reports to a
 * TopicDataContract.ViewCallback. loadTopicCard parses the topic from data.cardinfo, keeps it in
 * cardInfo, and passes the cards on with the batch number. loadMore requests the next page of one
 * block and hands the response to LoadMoreCallback and LoadErrorCallback, which read callback and
 * cardInfo from this object. reload resets the batch counter and starts again.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.api.SubjectShowRequest;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCardLoader{

    static final String TAG = TopicCardLoader.class.getSimpleName();

    String cardId;

    HashSet<String> seenIds;

    /**
     * Receives every success and failure, including those from the load-more callbacks.
     */
    TopicDataContract.ViewCallback callback;

    /**
     * Null until a loadTopicCard response parses; load-more pages are parsed against it.
     */
    TopicCardInfo cardInfo;

    /**
     * Sent as times: 1 at first, and 2 once a notice topic's follow-up batch is requested.
     */
    private int loadTimes = 1;


    public TopicCardLoader(TopicDataContract.ViewCallback v, String cardId){
        callback = v;
        this.cardId = cardId;
        seenIds = new HashSet<>();
    }

    public final void loadTopicCard() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardid", this.cardId);
        params.put("times", String.valueOf(loadTimes));
        new SubjectShowRequest(params).execute(TAG, new SuccessListener() {
            @Override
            public final void onSuccess(Object response) {
                JSONObject jsonObject = (JSONObject) response;
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    callback.onLoadFailed(NetError.dataErrorDesc);
                } else {
                    JSONObject topicJsonObj = dataObj.optJSONObject("cardinfo");
                    if (topicJsonObj == null) {
                        callback.onLoadFailed(NetError.dataErrorDesc);
                    }else {
                        TopicCardInfo topicCardInfo = TopicCardInfo.fromJson(topicJsonObj, 13);
                        cardInfo = topicCardInfo;
                        // A non-empty block list marks a notice topic. The flag is passed to each
                        // card parse and decides whether the follow-up request goes out.
                        boolean isNoticeTopic = GeneralUtils.isNotEmpty(topicCardInfo.blockInfoList);
                        List<BaseCardInfo> cardInfoList = new ArrayList<>();
                        JSONArray dataArray = dataObj.optJSONArray("cards");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject cardObj = dataArray.optJSONObject(i);
                                List<BaseCardInfo> list = CardParser.parseCards(topicCardInfo, cardObj, isNoticeTopic);
                                cardInfoList.addAll(list);
                            }
                        }
                        // Passed before the increment, so the view sees 1 for the first batch and
                        // 2 for the follow-up.
                        callback.onTopicLoaded(topicCardInfo, cardInfoList, loadTimes);

                        // Notice topics request the second batch right after the first one
                        if(loadTimes < 2 && isNoticeTopic){
                            // When the follow-up succeeds, loadTimes is already 2, so the check
                            // fails and no third request goes out.
                            loadTimes ++;
                            loadTopicCard();
                        }

                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public final void onError(NetError error) {
                callback.onLoadFailed(error.getErrorDesc());
            }
        }
        );
    }

    /**
     * Loads the next page of the block of moreInfo; LoadMoreCallback puts it in the placeholder.
     */
    public final void loadMore(LoadMoreInfo moreInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cardid", this.cardId);
        // Uses the current counter, so a notice topic's load-more requests carry times=2.
        params.put("times", String.valueOf(loadTimes));
        params.put("blockid", String.valueOf(moreInfo.nextBlockId));
        params.put("since_id", String.valueOf(moreInfo.sinceId));
        new SubjectShowRequest(params).execute(TAG, new LoadMoreCallback(this, moreInfo), new LoadErrorCallback(this));
    }

    public final void reload(){
        // Resetting first makes the next request go out as times=1 and lets a notice topic fetch
        // its follow-up batch again.
        loadTimes = 1;
        seenIds.clear();
        loadTopicCard();
    }
}
