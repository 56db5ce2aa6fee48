/*
 * Declares the callbacks through which a topic loader hands a view one of three results: the topic
 * header with its cards and their start index, a further page with the next load-more marker, or a
 * failure message.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;

import java.util.List;

public interface TopicDataContract {

    interface ViewCallback {

        /**
         * 话题信息拉取回调
         */
        void onTopicLoaded(TopicCardInfo cardInfo, List<BaseCardInfo> cardList, int cardsStartPos);

        /**
         * 更多数据拉取回调
         */
        void onMoreLoaded(List<BaseCardInfo> cardList, LoadMoreInfo moreInfo);

        /**
         * 信息拉取失败回调
         */
        void onLoadFailed(String errMsg);
    }
}
