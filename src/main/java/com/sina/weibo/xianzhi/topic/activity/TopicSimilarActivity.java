/*
 * Shows topics similar to the one being created, for the users held in TopicUserHolder. The first
 * page comes from JSON passed in the launch intent. If that JSON is missing or malformed, the feed
 * list's own start load runs instead, calling back into the param builders and requestData. Every
 * response goes through handleResponse, which stores the server's since_id cursor for the next
 * page and turns the card list into topic cards. The title's right button hands the current
 * settings on to the creation screen, and a result from it closes this page too.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.api.FriendshipSubjectTraceRequest;
import com.sina.weibo.xianzhi.discover.adapter.SlideSmallAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.TopicUserHolder;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSimilarActivity extends BaseActivity implements BaseFeedList.Callbacks {

    /**
     * Request tag cancelled on reset and on stop.
     */
    private static final String TAG = TopicSimilarActivity.class.getSimpleName();
    MainFeedList feedList;
    private SlideSmallAdapter adapter;
    private GeneralTitleView titleView;
    /**
     * Paging cursor taken from the last response; it is reset to empty before each fresh start
     * load.
     */
    private String sinceId = "";
    /**
     * Launch settings forwarded by TopicCreateClickListener. onCreate replaces them with the
     * intent's values, which are null when those extras are absent.
     */
    ArrayList<String> topicTypes = new ArrayList<>();
    ArrayList<String> trackUserBehaviors = new ArrayList<>();
    String defaultPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.am);
        adapter = new SlideSmallAdapter(this, 4112);
        feedList = (MainFeedList) findViewById(R.id.nv);
        titleView = (GeneralTitleView) findViewById(R.id.nw);
        titleView.setOnTitleRightViewClickListener(new TopicCreateClickListener(this));
        titleView.setTitleRightText("继续创建");

        // The list is configured through the object that setAdapter returns. This activity becomes
        // its Callbacks, so its param builders and requestData serve every later load.
        BaseFeedList list = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        list
                .setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);

        // Empty-state text and the retry listener go on the list's loading view, so no-data,
        // no-network and error taps all reload.
        feedList.getLoadingView().setNoDataInfo("还没有相关结果", "反馈给我们")
                .setLoadingListener(new LoadingRetryListener(this));
        topicTypes = getIntent().getStringArrayListExtra("topic_type");
        trackUserBehaviors = getIntent().getStringArrayListExtra("track_user_behavior");
        defaultPhoto = getIntent().getStringExtra("intent_track_user_default_photo");
        String similarTopicData = getIntent().getStringExtra("topic_similar_data");
        JSONObject jsonObject;
        try {
            // A missing extra becomes an empty string, which org.json rejects with JSONException.
            // Missing and malformed data therefore both fall through to a network start load.
            jsonObject = new JSONObject(similarTopicData == null ? "" : similarTopicData);
            // Prefetched data is shown as the first page without a request.
            handleResponse(BaseFeedList.RequestType.TYPE_START_LOAD, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            feedList.startLoadData();
        }
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        // A fresh start drops the old cursor so that the first page is requested.
        sinceId = "";
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        // Refresh and load-more both send the current cursor unchanged.
        return buildParams();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return buildParams();
    }

    /**
     * Every request carries the traced user ids and the cursor; for example, {trace_uids: "12,34",
     * since_id: ""} on a start load.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> r = new HashMap<>();
        r.put("trace_uids", buildTraceUids());
        r.put("since_id", sinceId);
        return r;
    }

    /**
     * Entries in TopicUserHolder.users that are not TopicUser are skipped. A comma follows each
     * appended id unless it sits at the list's last index. For two TopicUser entries with ids 12
     * and 34, the result is "12,34".
     */
    private static String buildTraceUids() {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < TopicUserHolder.users.size(); i++) {
            if (TopicUserHolder.users.get(i) instanceof TopicUser) {
                buffer.append(TopicUserHolder.users.get(i).id);
                if (i != TopicUserHolder.users.size() - 1) {
                    buffer.append(",");
                }
            }
        }
        return buffer.toString();
    }

    @Override
    public void requestData(final BaseFeedList.RequestType type, HashMap<String, String> params) {
        // type is captured as final so that the callbacks report to the same kind of load that
        // started the request.
        FriendshipSubjectTraceRequest request = new FriendshipSubjectTraceRequest(params);
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                handleResponse(type, result);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Failures are reported to the list, and a toast shows the server's message. With
                // no message, no toast is shown.
                feedList.onLoadDataError(type, NetError.dataErrorDesc);
                if (error != null && error.mResult != null) {
                    if (!TextUtils.isEmpty(error.mResult.message)) {
                        CustomToast.showFailedToast(AppContext.application, error.mResult.message.toString());
                    }
                    error.mResult.toString();
                }
            }
        });
    }

    /**
     * Shared by the prefetched first page and by network responses. A null result is ignored. A
     * missing data object or cardlist reports a data error to the list. Otherwise the load-more
     * flag is updated and the cards are delivered.
     */
    private void handleResponse(BaseFeedList.RequestType type, JSONObject result) {
        if (result != null) {
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                feedList.onLoadDataError(type, NetError.dataErrorDesc);
            } else {
                // optString gives an empty string when since_id is absent, so load-more stays on
                // in that case.
                sinceId = data.optString("since_id");
                // "-1" 表示没有更多数据
                if (TextUtils.equals(sinceId, "-1")) {
                    feedList.setCanLoadMore(false);
                } else {
                    feedList.setCanLoadMore(true);
                }

                // The cursor is stored before the card list is checked, so it changes even when
                // cardlist is missing.
                JSONArray cardList = data.optJSONArray("cardlist");
                if (cardList == null) {
                    feedList.onLoadDataError(type, NetError.dataErrorDesc);
                } else {
                    List<BaseCardInfo> cards = new ArrayList<>();
                    // Entries that are not objects are skipped. An empty array still reaches
                    // onLoadDataOK, with no cards.
                    if (cardList.length() > 0) {
                        for (int i = 0; i < cardList.length(); i++) {
                            JSONObject object = cardList.optJSONObject(i);
                            if (object != null) {
                                TopicCardInfo topicCard = TopicCardInfo.fromJson(object, 15);
                                cards.add(topicCard);
                            }
                        }
                    }
                    feedList.getLoadingView().setPadding(0, 0, 0, 0);
                    feedList.onLoadDataOK(type, cards);
                }
            }
        }
    }

    @Override
    public void onReset() {
        // Resetting and stopping both cancel pending requests under TAG, so late responses are
        // dropped.
        RequestManager.getInstance().cancelAll(TAG);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RequestManager.getInstance().cancelAll(TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the creation screen started by TopicCreateClickListener. Whatever its
        // result code, this page reports RESULT_OK and closes without an exit animation.
        if (requestCode == 0) {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
