/*
 * First-login guide that shows a grid of topic cards from the xz/subject/navigation API under a
 * title header, with a button to enter the app. The activity is the list's BaseFeedList.Callbacks,
 * and loading goes through loadData. loadData parses the response, hands the cards to topicList
 * and counts the ones already followed to set the enter button's state. Later follow changes reach
 * the button through its count listener. Tapping the button marks the guide done in preferences
 * and replaces this screen with the main tab.
 */
package com.sina.weibo.xianzhi.login;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.request.ApiRequest;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.login.adapter.TopicAdapter;
import com.sina.weibo.xianzhi.login.model.UserGuideCardInfo;
import com.sina.weibo.xianzhi.login.view.EnterAPPButton;
import com.sina.weibo.xianzhi.login.view.UserGuideTitleView;
import com.sina.weibo.xianzhi.sdk.base.BaseActivity;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestErrorListener;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestSuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.util.PrefManager;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGuideActivity extends BaseActivity implements BaseFeedList.Callbacks {
    private final String tag = "UserGuideActivity";

    /**
     * Number of loaded cards already followed; it is reset and recounted on every successful load.
     */
    public int followedCount = 0;

    UserGuideTopicList topicList;
    public EnterAPPButton enterButton;
    private TopicAdapter adapter;

    /**
     * No extra, header or footer request parameters are supplied to the list.
     */
    @Override
    public HashMap<String, String> getExtraParams() {
        return null;
    }

    @Override
    public HashMap<String, String> getHeaderParams() {
        return null;
    }

    @Override
    public HashMap<String, String> getFooterParams() {
        return null;
    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_userguide);

        topicList = (UserGuideTopicList) findViewById(R.id.userguide_topic_list);
        topicList.setLayoutManager(BaseFeedList.LAYOUT_MANAGER.GridLayoutManager);
        enterButton = (EnterAPPButton) findViewById(R.id.btn_login_userguide_bottom);

        adapter = new TopicAdapter(this);
        BaseFeedList list = topicList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        loadMoreView.setLayoutParams(layoutParams);
        // The guide shows a single page: load-more and pull-to-load are both off. The load-more
        // view is still attached, at full width with zero margins.
        list.setLoadMoreView(loadMoreView).setCanLoadMore(false)
                .setCanPullToLoad(false).setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this)
                .setHeader(new UserGuideTitleView(this));

        // Retry, reload and refresh all run the same full reload with no parameters.
        topicList.getLoadingView().setLoadingListener(new LoadingInterface.LoadingListener() {
            @Override
            public void onRetry() {
                topicList.reloadFeedList(null);
            }

            @Override
            public void onReload() {
                topicList.reloadFeedList(null);
            }

            @Override
            public void onRefresh() {
                topicList.reloadFeedList(null);
            }
        });
        topicList.startLoadData();

        enterButton.setOnFollowingCountChangedListener(new EnterAPPButton.OnFollowingCountChangedListener() {
            @Override
            public void onFollowingCountChanged(int count) {
                // The button state always follows the latest count it is given, whether it comes
                // from this listener or from loadData.
                enterButton.updateState(count);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the guide finished, the counterpart of LoginActivity setting it to 0
                // before opening this screen.
                PrefManager.getInstance().guideStatus.set(1).apply();
                Intent intent = new Intent(UserGuideActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void loadData(final BaseFeedList.RequestType type, HashMap<String, String> map) {

        // Every request type uses the same endpoint; type is passed back to topicList with the
        // result or the error.
        ApiRequest request = new ApiRequest("xz/subject/navigation");
            request.execute(new RequestSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject json = (JSONObject) result;
                    json.toString();
                    List<UserGuideCardInfo> infoList_nil = new ArrayList<UserGuideCardInfo>();
                    JSONArray array = json.optJSONArray("data");
                    // A response without a data array is reported as a DEFAULT load error, not as
                    // an empty list.
                    if (array == null) {
                        topicList.onLoadDataError(type, NetError.DEFAULT);
                    } else {
                        List<UserGuideCardInfo> list = CardParser.parseGuideCards(array);
                        topicList.onLoadDataOK(type, list);
                        // The count is rebuilt from zero on each success. For example, three cards
                        // with followed true, false, true give 2, and updateState(2) sets the
                        // button.
                        followedCount = 0;
                        for (int i = 0; i < list.size(); i++) {
                            UserGuideCardInfo item =  list.get(i);
                            if (item.followed) {
                                followedCount ++;
                            }
                        }
                        enterButton.updateState(followedCount);
                    }

                }
            }, new RequestErrorListener() {
                @Override
                public void onError(NetError error) {
                    // Network failures pass on the error's own type instead of DEFAULT.
                    topicList.onLoadDataError(type, error.getType());
                }
            });
    }

}
