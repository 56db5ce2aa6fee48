/*
 * Shows a topic's post feed with pull-to-reload and paging. feedList is given TopicFeedLoader as
 * its callbacks, and the loader reports back through TopicFeedCallback. Unlike TopicFeedFragment,
 * it keeps no copy of the cards: each result goes straight to feedList with its request type.
 * onAttach creates the loader before createContentView hands it to the list and starts the first
 * load. While the view exists it listens on EventBus and removes a visible post whose mid matches
 * a deleted-post event flagged 4099.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.mainfeed.MainFeedAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model2.ConnectionConfig;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class TopicPullFeedFragment extends AutoPlayFeedFragment implements TopicFeedLoader.TopicFeedCallback  {
  public static TopicPullFeedFragment newInstance(String cardid) {
    Bundle bundle = new Bundle();
    bundle.putString("cardid", cardid);
    TopicPullFeedFragment topicFragment = new TopicPullFeedFragment();
    topicFragment.setArguments(bundle);
    return topicFragment;
  }

  private MainFeedAdapter adapter;
  private String cardId;
  public MainFeedList feedList;

  TopicFeedLoader loader;
  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    Bundle arguments = getArguments();
    if (arguments != null) {
      cardId = arguments.getString("cardid");
    }
    // A fragment that the manager restores is not made by TopicPagerAdapter, so it makes its own.
    if (loader == null) {
      loader = new TopicFeedLoader(this, cardId);
    }
    // mHandler is inherited and is assigned here, on the thread that attaches the fragment.
    mHandler = new Handler();
  }

  @Override public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(activity, R.layout.d8,null);
    feedList = (MainFeedList) view.findViewById(R.id.nl);
    // 4099 is the flag that deleteWeiboInTopic matches in incoming events.
    adapter = new MainFeedAdapter(activity, 4099);
    BaseFeedList list = feedList.setAdapter(adapter);
    CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
    loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    list.setLoadMoreView(loadMoreView)
        .setPullToReloadMode(true)
        .setLoadingView(PageStyle.PageDefault)
        .setCallbacks(loader)
        .setAutoPlayOnScrollListener(this);
    feedList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

    // Text for the no-data page; retries from the loading view go to TopicPullFeedRetryListener.
    feedList.getLoadingView().setNoDataInfo("还没有数据", "刷新试试").setLoadingListener(new TopicPullFeedRetryListener(this));
    // Only a fresh view starts loading; a restored one is left as the list restores it.
    if(savedInstanceState==null) {
      if (feedList != null)
        feedList.startLoadData();
    }
    EventBus.getDefault().register(this);
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public final void onLoadDataOK2(BaseFeedList.RequestType reqType, List<BaseCardInfo> responseMessage) {
    List<BaseCardInfo> cards = responseMessage;
    // Only inside TopicDetailActivity, a post without a topic gets the header's topic when
    // present, otherwise the activity's cardInfo. Posts that already carry one keep it.
    for (BaseCardInfo card : cards) {
      if (card instanceof MBlogCardInfo) {
        if (activity instanceof TopicDetailActivity) {
          if (((MBlogCardInfo) card).topicCardInfo == null) {
            TopicDetailActivity detailActivity = (TopicDetailActivity) activity;
            ((MBlogCardInfo) card).topicCardInfo = detailActivity.squareFragment != null
                && detailActivity.squareFragment.topicCardInfo != null
                ? detailActivity.squareFragment.topicCardInfo : detailActivity.cardInfo;
          }

        }
      }
    }
    // responseMessage is the same list as cards, so the topics filled in above are delivered with
    // it.
    feedList.onLoadDataOK(reqType, responseMessage);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void deleteWeiboInTopic(ConnectionConfig eventConnection) {
    if (eventConnection.flags == 4099) {
      SwipeRecyclerView recyclerView = null;
      if (feedList != null && feedList.getRecyclerView() != null) {
        recyclerView = feedList.getRecyclerView();
      }
      if (recyclerView != null) {
        int startPosition = recyclerView.getFirstVisiblePosition();
        int endPosition = recyclerView.getLastVisiblePosition();
        // With no cardList here, a removal changes only the adapter's items.
        for(int i = 0; i < adapter.mItems.size(); i++){
          BaseCardInfo item = (BaseCardInfo) adapter.mItems.get(i);
          if(item instanceof MBlogCardInfo){
            String blogId = ((MBlogCardInfo) item).mid;
            if(!TextUtils.isEmpty(blogId) && TextUtils.equals(blogId, eventConnection.host) && i>=startPosition && i<=endPosition){
              adapter.removeItem(i);
              adapter.notifyItemRemoved(i);
            }
          }

        }
      }
    }
  }

  /**
   * Returns the ei dimension plus the status-bar height in pixels, not an adapter position.
   */
  @Override public final int getFirstVisiblePosition2() {
    return (int) (ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight
        (activity));
  }

  @Override public final int getLastVisiblePosition2() {
    return 0;
  }

  @Override public final SwipeRecyclerView getRecyclerView2() {
    return feedList.getRecyclerView();
  }

  @Override
  public final void onLoadDataError2(BaseFeedList.RequestType reqType, String reason) {
    feedList.onLoadDataError(reqType,reason);
  }
  @Override
  public final void setCanLoadMore2(boolean hasMore) {
    // TopicFeedLoader sets this to false only when a response's since_id is "-1".
    feedList.setCanLoadMore(hasMore);
  }

  @Override
  public final void onFeedRefreshed() {
    // A refresh request reloads the newest posts from the top through the list, which calls
    // getLoadNewParams and so resets the loader's cursor.
    feedList.loadNewFromTop(true,null);
  }
}
