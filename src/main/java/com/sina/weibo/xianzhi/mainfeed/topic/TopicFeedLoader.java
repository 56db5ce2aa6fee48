/*
 * Fetches one topic's post feed for a BaseFeedList through SubjectSquareRequest, paging with a
 * since_id cursor. Start and load-new calls reset the cursor to "", so the request fetches the
 * first page. Load-more keeps the cursor stored by the last response. Each response decides
 * whether more pages exist, parses "mblogs" into MBlogCardInfo cards, and reports the cards or an
 * error through TopicFeedCallback, tagged with the request type passed in.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.api.SubjectSquareRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicFeedLoader implements BaseFeedList.Callbacks {
  private static final String TAG = TopicFeedLoader.class.getSimpleName();
  private String cardId;
  /**
   * The paging cursor; "" requests the first page, and each successful response with a data object
   * overwrites it.
   */
  private String sinceId = "";
  private TopicFeedCallback callback;
  private TopicCardInfo topicCardInfo;

  public TopicFeedLoader(TopicFeedCallback callback, String cardId) {
    this.callback = callback;
    this.cardId = cardId;
  }

  @Override
  public final HashMap<String, String> getStartLoadParams() {
    sinceId = "";
    return buildParams();
  }

  @Override
  public final HashMap<String, String> getLoadNewParams() {
    sinceId = "";
    return buildParams();
  }

  @Override
  public final HashMap<String, String> getLoadMoreParams() {
    return buildParams();
  }

  @Override
  public final void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String>
      map) {
    // The map argument is not read; the parameters are rebuilt from the current fields, which the
    // matching get*Params call has just set.
    SubjectSquareRequest request = new SubjectSquareRequest(buildParams());
    request.execute(TAG, new SuccessListener() {
      @Override
      public final void onSuccess(Object t) {
        JSONObject jsonObject = (JSONObject) t;
        jsonObject.toString();
        JSONObject jsonData = jsonObject.optJSONObject("data");
        if (jsonData == null) {
          callback.onLoadDataError2(requestType, NetError.dataErrorDesc);
          return;
        }
        // The cursor is stored before mblogs is checked, so it advances even if that response is
        // then reported as an error. A missing since_id becomes "", which makes the next load-more
        // fetch the first page.
        sinceId = jsonData.optString("since_id");
        // Only "-1" ends paging; any other value, "" included, allows another load-more.
        if (TextUtils.equals(sinceId, "-1")) {
          callback.setCanLoadMore2(false);
        } else {
          callback.setCanLoadMore2(true);
        }
        List<BaseCardInfo> cardlist = new ArrayList<BaseCardInfo>();
        JSONArray jsonArray = jsonData.optJSONArray("mblogs");
        if (jsonArray == null) {
          callback.onLoadDataError2(requestType, NetError.dataErrorDesc);
          return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
          MBlogCardInfo card = MBlogCardInfo.fromJson(jsonArray.optJSONObject(i));
          if (card != null) {
            // Each card takes whatever topicCardInfo holds. In TopicDetailActivity,
            // TopicPullFeedFragment later fills in a topic for cards left without one.
            card.topicCardInfo = TopicFeedLoader.this.topicCardInfo;
            cardlist.add(card);
          }
        }
        callback.onLoadDataOK2(requestType, cardlist);
      }
    }, new ErrorListener() {
      @Override
      public final void onError(NetError error) {
        // The network error's details are discarded; the list always receives
        // NetError.dataErrorDesc.
        callback.onLoadDataError2(requestType, NetError.dataErrorDesc);
      }
    });
  }

  @Override
  public final void onReset() {

  }

  private HashMap<String, String> buildParams() {
    HashMap<String, String> params = new HashMap<>();
    params.put("cardid", cardId);
    params.put("since_id", sinceId);
    return params;
  }

  public interface TopicFeedCallback {
    void onLoadDataOK2(BaseFeedList.RequestType requestType, List<BaseCardInfo>
        bundles);

    void onLoadDataError2(BaseFeedList.RequestType requestType, String reason);

    void setCanLoadMore2(boolean hasMore);
  }
}
