/*
 * Shows a topic's card feed, filled by a TopicCardLoader presenter through the
 * TopicDataContract.ViewCallback methods rather than by the list's own paging. The fragment keeps
 * its own cardList: it appends each first-page batch and hands the whole list to feedList, and it
 * splices later pages in at a LoadMoreInfo placeholder after the block they name. onAttach must
 * run before createContentView, because the presenter and handler made there are used when
 * isListEmpty starts the first reload. While the view exists it listens on EventBus and removes
 * visible post cards named by a ConnectionConfig event with flag 4099.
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
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.model2.ConnectionConfig;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.BlockInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicFeedFragment extends AutoPlayFeedFragment implements TopicDataContract.ViewCallback {
  public static final String TAG = TopicFeedFragment.class.getSimpleName();

  public static TopicFeedFragment newInstance(String cardid) {
    Bundle bundle = new Bundle();
    bundle.putString("cardid", cardid);
    TopicFeedFragment topicFragment = new TopicFeedFragment();
    topicFragment.setArguments(bundle);
    return topicFragment;
  }

  private TopicCardAdapter adapter;
  private String cardId;
  private Handler handler;
  public MainFeedList feedList;
  /**
   * The fragment's own copy of every loaded card. Each onLoadDataOK call receives the whole list,
   * so it must be cleared before a reload, or the first page would be appended after the old
   * cards.
   */
  private List<BaseCardInfo> cardList=new ArrayList<>();

  /**
   * The last topic passed to onTopicLoaded. onMoreLoaded reads its blockInfoList, so it is null
   * until the first non-null topic arrives.
   */
  private TopicCardInfo topicCardInfo;

  TopicCardLoader presenter;
  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    Bundle arguments = getArguments();
    if (arguments != null) {
      cardId = arguments.getString("cardid");
    }
    // A fragment that the manager restores is not made by TopicPagerAdapter, so it makes its own.
    if (presenter == null) {
      presenter = new TopicCardLoader(this, cardId);
    }
    // Bound to the thread that runs onAttach; list updates posted here run in order on that
    // thread's queue.
    handler = new Handler();
  }

  @Override public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = View.inflate(activity, R.layout.d8,null);
    feedList = (MainFeedList) view.findViewById(R.id.nl);
    // 4099 is the same flag that deleteWeiboInTopic checks before it removes a card.
    adapter = new TopicCardAdapter(activity, presenter, 4099);
    BaseFeedList list = feedList.setAdapter(adapter);
    CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
    loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    list.setLoadMoreView(loadMoreView)
        .setCanPullToLoad(false)
        .setLoadingView(PageStyle.PageDefault)
        .setAutoPlayOnScrollListener(this);
    feedList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
    feedList.getLoadingView().setLoadingListener(new TopicFeedRetryListener(this));
    // A fresh view clears the list and starts loading; with a saved state, no reload is started
    // here.
    if(savedInstanceState==null){
      isListEmpty();
    }
    // Paired with the unregister in onDestroyView, so events are delivered only while the view
    // exists.
    EventBus.getDefault().register(this);
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void deleteWeiboInTopic(ConnectionConfig eventConnection) {
    if (eventConnection.flags == 4099) {
      SwipeRecyclerView recyclerView = null;
      if (feedList != null && feedList.getRecyclerView() != null) {
        recyclerView = feedList.getRecyclerView();
      }
      if (recyclerView != null) {
        // These are adapter positions, used below to limit the removal to cards on screen.
        int startPosition = recyclerView.getFirstVisiblePosition();
        int endPosition = recyclerView.getLastVisiblePosition();
        // A matching card is removed only while its position is within the visible range read
        // above; matches outside it stay in the adapter. A removed card leaves cardList too, from
        // which a block's next page rebuilds the list.
        for(int i = 0; i < adapter.mItems.size(); i++){
          BaseCardInfo item = (BaseCardInfo) adapter.mItems.get(i);
          if(item instanceof MBlogCardInfo){
            String blogId = ((MBlogCardInfo) item).mid;
            if(!TextUtils.isEmpty(blogId) && TextUtils.equals(blogId, eventConnection.host) && i>=startPosition && i<=endPosition){
              adapter.removeItem(i);
              adapter.notifyItemRemoved(i);
              cardList.remove(item);
            }
          }

        }
      }
    }
  }

  /**
   * Returns a pixel height, the ei dimension plus the status-bar height, cast to int, not an
   * adapter position.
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
  public final void onTopicLoaded(final TopicCardInfo topicCardInfo, final List<BaseCardInfo> datalist,int code) {
      if(topicCardInfo!=null) {
          if (code < 2) {
              cardList.addAll(datalist);
              feedList.onLoadDataOK(cardList);
              scheduleAutoPlay();
          } else {
              handler.post(new Runnable() {
                  @Override
                  public void run() {
                      cardList.addAll(datalist);
                      feedList.onLoadDataOK(cardList);
                  }
              });
          }
          // Set synchronously, before any posted runnable runs, so a later onMoreLoaded runnable
          // already sees this topic's blockInfoList.
          this.topicCardInfo = topicCardInfo;
          EventBus.getDefault().post(topicCardInfo);
      }
  }
  @Override
  public final void onMoreLoaded(final List<BaseCardInfo> datalist,final LoadMoreInfo object) {
    // Posted on the same handler as onTopicLoaded's deferred update, so a page that arrives later
    // is spliced in only after that first page has been added to cardList.
    handler.post(new Runnable() {
      @Override
      public void run() {
        //没有分块信息时从头开始查找
        int blockIndex=0;
        // With blocks, the search starts at -1, and if no BlockInfo has nextBlockId, nothing is
        // spliced and the page is dropped. Example: cardList [Block 1, A, LoadMore, Block 2, B,
        // LoadMore] with nextBlockId 2 gives blockIndex 3, and the LoadMoreInfo at 5 is replaced
        // by datalist.
        if(!GeneralUtils.isEmpty2(topicCardInfo.blockInfoList)){
          blockIndex=-1;
          for(int i=0;i<cardList.size();i++) {
            BaseCardInfo cardInfo=cardList.get(i);
            if (cardInfo instanceof BlockInfo &&
                ((BlockInfo) cardInfo).blockId==object.nextBlockId) {
              blockIndex=i; break;
            }
          }
        }

        if(blockIndex>=0) {
          for(int i=blockIndex;i<cardList.size();i++){
            BaseCardInfo data=cardList.get(i);
            //判断卡片块里是否有loadmore标记的卡片
            if(data instanceof LoadMoreInfo){
              // The placeholder is removed first, then the page is inserted at the same index, so
              // the new cards take its place inside the block.
              cardList.remove(i);
              cardList.addAll(i, datalist);
              feedList.onLoadDataOK(cardList);
              scheduleAutoPlay();
              break;
            }
          }
        }
      }
    });
  }
  @Override
  public final void onLoadFailed(String message) {
    feedList.onLoadDataError(message);
  }

  /**
   * Despite its name, this resets the feed: it empties cardList, asks the presenter to reload if
   * one exists, and shows the loading view.
   */
  final void isListEmpty() {
    cardList.clear();
    if (presenter != null) {
      presenter.reload();
    }
    feedList.getLoadingView().startLoading();
  }


}
