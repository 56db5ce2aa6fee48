/*
 * Lets the user pick a topic type from a two-column grid. Types passed in the launch intent are
 * shown directly as the first page. Otherwise the feed list starts a load, which calls requestData
 * to fetch them. The list has no paging or pull-to-reload, so the param builders return empty maps
 * and onReset does nothing. On first entry a one-time guide dialog is shown, and a saved
 * preference flag keeps it from appearing again.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.topic.adapter.TopicTypeAdapter;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TopicTypeActivity extends BaseActivity implements BaseFeedList.Callbacks {

    private final static String TAG = TopicTypeActivity.class.getSimpleName();
    private MainFeedList feedList;
    private SwipeRecyclerView recyclerView;
    private TopicTypeAdapter adapter;
    private int sourceType = 1;
    /**
     * onCreate replaces this with the intent's serialized list, which is null when that extra is
     * absent.
     */
    private ArrayList<BaseCardInfo> topicTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        Intent intent = getIntent();
        // Without an intent the defaults stay: source 1 and an empty type list, which leads to a
        // network load.
        if (intent != null) {
            sourceType = intent.getIntExtra("topic_source", 1);
            // The cast is unchecked; the extra is expected to be an ArrayList of BaseCardInfo.
            topicTypeList = (ArrayList<BaseCardInfo>) intent
                    .getSerializableExtra("intent_topic_type_list");
        }
        feedList = (MainFeedList) findViewById(R.id.o0);
        recyclerView = feedList.getRecyclerView();
        // The two-column grid is set on the list's own RecyclerView before the adapter is
        // attached.
        recyclerView.setLayoutManager(new TwoColumnLayoutManager(this, activity));
        adapter = new TopicTypeAdapter(activity);
        BaseFeedList list = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // Load-more, pull-to-load and pull-to-reload are all off, so every type comes from a
        // single load.
        list
                .setLoadMoreView(loadMoreView)
                .setCanLoadMore(false)
                .setCanPullToLoad(false)
                .setPullToReloadMode(false)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);
        // A non-empty list goes straight to onLoadDataOK and skips the request. A null or empty
        // list triggers startLoadData, which ends up in requestData.
        if (topicTypeList != null && topicTypeList.size() > 0) {
            feedList.onLoadDataOK(BaseFeedList.RequestType.TYPE_START_LOAD, topicTypeList);
        } else {
            feedList.startLoadData();
        }

        // 首次进入时显示一次引导弹窗
        if (!(Boolean) ManagerProvider.getPrimaryManager().isFirstNativeCreateTheme
                .value) {
            // The flag is set and saved before the dialog appears, so the guide shows once even if
            // the screen is left while the dialog is open.
            ManagerProvider.getPrimaryManager().isFirstNativeCreateTheme.set(true)
                    .applyChanges();
            View root = getLayoutInflater().inflate(
                    R.layout.cc,
                    null);
            final CommonDialog dialog = CommonDialog.create(
                    activity, root);
            // Back and outside taps do not close the dialog; only the button in the inflated
            // layout dismisses it.
            dialog.setCancelable(false);
            root.findViewById(R.id.pj)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        return new HashMap<>();
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        return new HashMap<>();
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return new HashMap<>();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void requestData(final BaseFeedList.RequestType type, HashMap<String, String> params) {
        // The builder params are always empty, so the request is made without any.
        JsonObjectRequest request = new JsonObjectRequest(0, "xz/subject/tracetype");
        request.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                result.toString();
                JSONObject jsonObject = result.optJSONObject("data");
                if (jsonObject == null) {
                    feedList.onLoadDataError(type, NetError.dataErrorDesc);
                } else {
                    // An empty parse result counts as a data error rather than an empty success.
                    ArrayList<BaseCardInfo> topicTypeList = CardParser.parseCardList(jsonObject);
                    if (topicTypeList.size() <= 0) {
                        feedList.onLoadDataError(type, NetError.dataErrorDesc);
                    } else {
                        feedList.onLoadDataOK(type, topicTypeList);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Failures pass the error's own description to the list.
                feedList.onLoadDataError(type, error.getErrorDesc());
            }
        });

    }
}
