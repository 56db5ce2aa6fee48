/*
 * Shows a topic's detail page: a header topic card followed by feed cards, with a title bar, a
 * publish button and guide bubbles. The flow runs from onAttach (which reads the arguments) to
 * createContentView (which builds the views and registers for EventBus), then onActivityCreated,
 * which starts the first load through isListEmpty. The loader then reports back through
 * onTopicLoaded, onMoreLoaded and onLoadFailed. Every load writes into the one shared cardList,
 * which is handed back to feedList.onLoadDataOK, so the order of entries in cardList is the order
 * shown. EventBus events remove deleted posts and sync like counts, and onDestroyView dismisses
 * the bubbles and unregisters.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.CardTopicDetailView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.mainfeed.TopicPublishActivity;
import com.sina.weibo.xianzhi.model.LoadMoreInfo;
import com.sina.weibo.xianzhi.model2.ConnectionConfig;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.BlockInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.dialog.TopicCardEditDialog;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the loader's ViewCallback so load results arrive in onTopicLoaded, onMoreLoaded and
 * onLoadFailed. As an AutoPlayFeedFragment, it supplies its recycler view and a pixel offset
 * through the overridden getters.
 */
public class TopicDetailFragment extends AutoPlayFeedFragment implements TopicDataContract.ViewCallback {
    public static final String TAG = TopicDetailFragment.class.getSimpleName();
    /**
     * Set from outside this class. It must be set before createContentView, because the adapter
     * receives it at construction. isListEmpty skips the reload while it is null.
     */
    TopicCardLoader presenter;
    private String cardId;
    private TopicCardAdapter adapter;
    private MainFeedList feedList;
    private GeneralTitleView titleView;
    /**
     * Bubble anchored to the header card's push-alert icon. It is dismissed when the list is
     * dragged at the top, and in onDestroyView.
     */
    private BubbleDialog pushBubbleDialog;
    private CardTopicDetailView detailView;
    /**
     * Remembers whether the title text is currently set, so onScrolled changes the title bar only
     * when the state flips, not on every scroll callback.
     */
    private boolean titleShown;

    private ImageView publishButton;
    /**
     * Starts as the header passed in the arguments and is replaced by the loaded header in
     * onTopicLoaded. onScrolled reads its title.
     */
    TopicCardInfo topicCardInfo;

    /**
     * Packs the card id and the serializable header under the "cardid" and "topic_card_info" keys,
     * which onAttach reads back.
     */
    public static TopicDetailFragment newInstance(String cardId, TopicCardInfo cardInfo) {
        Bundle args = new Bundle();
        args.putString("cardid", cardId);
        args.putSerializable("topic_card_info", cardInfo);
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments here so topicCardInfo is already set when createContentView decides
     * whether to attach the edit listener. The Handler is created on the main thread, so the
     * runnables posted by onTopicLoaded and onMoreLoaded run there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            cardId = args.getString("cardid");

            topicCardInfo = (TopicCardInfo) args.getSerializable("topic_card_info");
        }
        handler = new Handler();
    }
    /**
     * Kept as a field so the inner click listener can dismiss the dialog that created it.
     */
    TopicCardEditDialog topicCreateDialog;

    /**
     * Kept so the event handler and load callbacks can add the empty-state view later; they return
     * early if it is null.
     */
    private View rootView;
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(activity, R.layout.d7, null);
        titleView = (GeneralTitleView) rootView.findViewById(R.id.no);
        ImageView rightView1 = new ImageView(activity);
        rightView1.setImageDrawable(getResources().getDrawable(R.drawable.h_));
        // The icons are placed at index 0 and index 1. The same index 1 is passed when the edit
        // click listener is set below.
        titleView.addViewToRightContainer(rightView1, 0);
        ImageView rightView2 = new ImageView(activity);
        rightView2.setImageDrawable(getResources().getDrawable(R.drawable.h8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20dp left margin spaces the second icon away from the first.
        params.setMargins(ScreenUtils.dpToPx(20.0F), 0, 0, 0);
        rightView2.setLayoutParams(params);
        titleView.addViewToRightContainer(rightView2, 1);

        //Controls edit dialog
        if (topicCardInfo != null && topicCardInfo.userInfo != null) {
            // The edit dialog listener is attached only when the passed header has user info.
            // onTopicLoaded later replaces the title's right-view listener with a share dialog.
            titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The inner listener dismisses the dialog before opening TopicCreateActivity,
                    // passing this page as the source and the header's cardId. The null check
                    // below guards against create returning no dialog.
                    topicCreateDialog = TopicCardEditDialog.create(activity, topicCardInfo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            topicCreateDialog.dismissSafely();

                            //create new topic
                            Intent intent = new Intent(activity, TopicCreateActivity.class);
                            intent.putExtra("topic_source", TopicDetailActivity.class.getSimpleName());
                            intent.putExtra("edit_tracetype_cardid", topicCardInfo.cardId);
                            ActivityUtils.startActivityWithInAnim(activity, intent);
                        }
                    });

                    if (topicCreateDialog != null) {
                        topicCreateDialog.show();
                    }
                }
            }, 1);
        }
        // Any shown publish guide bubble is dismissed first. A logged-out user sees the login
        // dialog, and the publish screen opens only after onSuccess. A logged-in user goes
        // straight there. Both paths send the current topicCardInfo as "topicInfo".
        publishButton = (ImageView) rootView.findViewById(R.id.fy);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (topBubbleDialog != null) {
                    topBubbleDialog.dismiss();
                }
                if (!LoginChecker.isLoggedIn()) {
                    LoginChoiceDialog.showWithListener(getContext(), new LoginChoiceDialog.SuccessListener() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent(activity, TopicPublishActivity.class);
                            intent.putExtra("topicInfo", topicCardInfo);
                            activity.startActivity(intent);
                        }
                    });

                } else {
                    Intent intent = new Intent(activity, TopicPublishActivity.class);
                    intent.putExtra("topicInfo", topicCardInfo);
                    activity.startActivity(intent);
                }
            }
        });

        feedList = (MainFeedList) rootView.findViewById(R.id.nk);
        // The 4099 passed here is the same value deleteWeiboInTopic checks against config.flags.
        // Events carrying other flags are ignored.
        adapter = new TopicCardAdapter(activity, presenter, 4099);
        // Pull-to-load is off. Registering this fragment as the auto-play scroll listener is what
        // routes scroll callbacks into onScrolled.
        feedList.setAdapter(adapter).setCanPullToLoad(false).setLoadingView(PageStyle.PageDefault).setAutoPlayOnScrollListener(this);
        feedList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        // Load error, no-network and no-data clicks all retry through isListEmpty. That call
        // clears cardList first, so a retried result is not appended to stale cards.
        feedList.getLoadingView().setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
            @Override
            public void onLoadError() {
                isListEmpty();
            }

            @Override
            public void onNoNetClick() {
                isListEmpty();
            }

            @Override
            public void onNoDataClick() {
                isListEmpty();
            }
        });

        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration.
        EventBus.getDefault().register(this);
        return rootView;

    }

    private Handler handler;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState == null){
            isListEmpty();
        }
    }

    @Override
    public void onScrolled(RecyclerView rv, int firstVisibleItemPosition, int dx, int dy) {
        super.onScrolled(rv, firstVisibleItemPosition, dx, dy);
        if (firstVisibleItemPosition == 0) {
            // Shows title when:
            // 1. Content layout is scrolled out of screen;
            View view = rv.getLayoutManager().findViewByPosition(firstVisibleItemPosition);
            // getTop is negative once the header moves above the list's top edge, so negating it
            // gives the distance scrolled.
            int scrolledDistance = -view.getTop();
            float offsetShown = ResourceUtil.getDimension2(R.dimen.ei);
            if (scrolledDistance >= offsetShown) {
                if (!titleShown) {
                    titleShown = true;
                    titleView.setTitleName(topicCardInfo.title);
                    titleView.showOrHideDivider(titleShown);
                }
            } else {
                if (titleShown) {
                    titleShown = false;
                    titleView.setTitleName("");
                    titleView.showOrHideDivider(titleShown);
                }
            }

            // The push bubble is dismissed only while the list is actually being scrolled.
            // Callbacks arriving in the idle state, for example from layout, leave it open.
            if ((rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) &&
                    (pushBubbleDialog != null) &&
                    (pushBubbleDialog.isShowing())) {
                pushBubbleDialog.dismiss();
            }
        } else {
            if (!titleShown) {
                titleShown = true;
                titleView.setTitleName(topicCardInfo.title);
                titleView.showOrHideDivider(titleShown);
            }
        }
    }

    /**
     * Delivered on the main thread. config.host is compared with each post card's mid, and
     * matching cards are removed from the adapter with an item-removal animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteWeiboInTopic(ConnectionConfig config) {
        if (config.flags == 4099) {
            SwipeRecyclerView mSwipeRecyclerView = null;
            if (feedList != null && feedList.getRecyclerView() != null) {
                mSwipeRecyclerView = feedList.getRecyclerView();
            }
            if(mSwipeRecyclerView!=null){
                // Visible bounds are read once, before the loop, and used for every index checked.
                int first = mSwipeRecyclerView.getFirstVisiblePosition();
                int last = mSwipeRecyclerView.getLastVisiblePosition();
                for(int i=0; i < adapter.mItems.size();i++){
                    BaseCardInfo cardInfo = (BaseCardInfo) adapter.mItems.get(i);
                    if (cardInfo instanceof MBlogCardInfo){
                        String tempId = ((MBlogCardInfo) cardInfo).mid;
                        if (!TextUtils.isEmpty(tempId) && TextUtils.equals(tempId,config.host)){
                            // Only matching items inside the visible range are removed. Matches
                            // scrolled off screen stay in mItems. A removed card leaves cardList
                            // too, from which a block's next page rebuilds the list.
                            if(i >= first && i <= last){
                                adapter.removeItem(i);
                                adapter.notifyItemRemoved(i);
                                cardList.remove(cardInfo);
                            }
                        }
                    }
                }
            }
            // A single remaining item means only the header is left. The e4 layout is then added
            // to the root, 341dp from the top, as the empty-feed view. The same view is built in
            // onTopicLoaded.
            if(adapter.mItems.size() == 1){
                View v = View.inflate(activity,R.layout.e4,null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = ScreenUtils.dpToPx(341.0F);
                v.setLayoutParams(params);
                if(rootView == null) return;
                ((ViewGroup) rootView).addView(v);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handLikeInfoEvent(FeedSyncEvent syncEvent) {
        if (syncEvent.syncId!= adapter.feedType && feedList.getRecyclerView() != null) {
            int first = feedList.getRecyclerView().getFirstVisiblePosition();
            int last = feedList.getRecyclerView().getLastVisiblePosition();
            for (int i = 0; i < adapter.mItems.size(); i++) {
                BaseCardInfo cardInfo = (BaseCardInfo) adapter.mItems.get(i);
                if (cardInfo instanceof MBlogCardInfo){
                    String tempId = ((MBlogCardInfo) cardInfo).mid;
                    if (!TextUtils.isEmpty(tempId) && TextUtils.equals(tempId,syncEvent.feedId)) {
                        MBlogCardInfo mWeiboCard = (MBlogCardInfo) cardInfo;
                        mWeiboCard.liked = syncEvent.forceSync;
                        mWeiboCard.attitudesCount = syncEvent.syncCount;
                        // Only visible cards are rebound right away with fresh CardData.
                        // Off-screen cards show the updated model fields when they are next bound.
                        if (i >= first && i <= last) {
                            BaseCardView child = (BaseCardView) feedList.getRecyclerView().getLayoutManager().findViewByPosition(i);
                            CardData data = new CardData(mWeiboCard, i, adapter.feedType);
                            child.update(data);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getFirstVisiblePosition2() {
        return (int)(ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight(activity));
    }

    @Override
    public int getLastVisiblePosition2() {
        // Always 0.
        return 0;
    }

    @Override
    public SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    /**
     * The single list passed to feedList.onLoadDataOK on every load. The header sits at index 0,
     * followed by cards, with BlockInfo and LoadMoreInfo entries marking where onMoreLoaded
     * inserts later pages.
     */
    private List<BaseCardInfo> cardList = new ArrayList<>();
    /**
     * A snapshot of isPushShowGuide taken at the first load. It gates the first branch of the
     * publish guide bubble.
     */
    boolean pushNoticeEnabled;
    @Override
    public void onTopicLoaded(final TopicCardInfo cardInfo, final List<BaseCardInfo> cards, int times) {
        if (cardInfo != null) {
            if(times < 2) {
                cardList.add(cardInfo);
                cardList.addAll(cards);
                feedList.onLoadDataOK(cardList);
                // A size of 1 means the header arrived with no cards, so the empty-feed view is
                // added.
                if(cardList.size()==1){
                    View v = View.inflate(activity,R.layout.e4,null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.topMargin = ScreenUtils.dpToPx(341.0F);
                    v.setLayoutParams(params);
                    if(rootView == null) return;
                    ((ViewGroup) rootView).addView(v);
                }
                scheduleAutoPlay();
                pushNoticeEnabled = (boolean)ManagerProvider.getPrimaryManager().isPushShowGuide.value;
            }else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(cardList.get(0) instanceof TopicCardInfo){
                            ((TopicCardInfo)cardList.get(0)).blockInfoList = cardInfo.blockInfoList;
                        }else{
                            cardList.add(0,cardInfo);
                        }
                        cardList.addAll(cards);
                        feedList.onLoadDataOK(cardList);
                    }
                });
            }
            // The loaded header replaces topicCardInfo, and the title's right-view listener is
            // switched to a share dialog built from it.
            topicCardInfo = cardInfo;
            titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareDialog setPushNoticeDialog = ShareDialog.createWithCard(activity, topicCardInfo);
                    setPushNoticeDialog.show();
                }
            });

            // Waits for a layout pass so the recycler's first child exists before looking for the
            // header view and anchoring bubbles.
            feedList.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (feedList.getRecyclerView() != null) {
                                SwipeRecyclerView recyclerView = feedList.getRecyclerView();
                                // Child 0 is the header view only while the list is at the top.
                                // Otherwise no push bubble is considered.
                                if (recyclerView.getChildAt(0) instanceof CardTopicDetailView) {
                                    detailView = (CardTopicDetailView) recyclerView.getChildAt(0);

                                    boolean hasShowDialog = (boolean) ManagerProvider.getPrimaryManager().isPushShowGuide.value;
                                    // The push guide shows only when it has never been dismissed,
                                    // the user follows the topic and push notice is off.
                                    // Dismissing it stores isPushShowGuide as true, so later loads
                                    // skip it.
                                    if(!hasShowDialog &&
                                            cardInfo.followed &&
                                            (!cardInfo.pushNotice)){//push notice not finished
                                        if ((pushBubbleDialog != null) &&
                                                pushBubbleDialog.isShowing()) {
                                            pushBubbleDialog.dismiss();
                                        }
                                        pushBubbleDialog = new BubbleDialog(activity,getResources().getString(R.string.d_))
                                                .setAnchorView(detailView.pushAlertWithText.ivIcon);
                                        pushBubbleDialog.dismissOnTouchOutside = true;
                                        pushBubbleDialog.arrowOffset = 50;
                                        // build returns the dialog instance used from here on, so
                                        // the position is set on that returned object before
                                        // showBubble.
                                        pushBubbleDialog = pushBubbleDialog.build();
                                        pushBubbleDialog.position = BubbleDialog.Position.BOTTOM;
                                        pushBubbleDialog.showBubble();
                                        pushBubbleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                ManagerProvider.getPrimaryManager().isPushShowGuide.set(true).commitChanges();
                                            }
                                        });
                                    }
                                }
                            }

                            if (topicCardInfo.isAllowContribute()) {//数据加载成功后才显示发原创微博按钮
                                publishButton.setVisibility(View.VISIBLE);
                                // The three branches build identical bubbles above the publish
                                // button. They cover: followed with notice off while
                                // pushNoticeEnabled, not followed, and followed with notice on.
                                // For example, followed, notice off and pushNoticeEnabled false
                                // matches no branch, so no bubble is shown.
                                if(feedList.getListData() != null
                                        && feedList.getListData().get(0) instanceof TopicCardInfo) {
                                    boolean pushNotice = ((TopicCardInfo) feedList.getListData().get(0)).pushNotice;//設置提醒
                                    boolean followed = ((TopicCardInfo) feedList.getListData().get(0)).followed;//是否关注了

                                    // Once any of these bubbles is dismissed, isReleaseShowGuide
                                    // is stored as true, and none of them shows again.
                                    boolean tag = (boolean) ManagerProvider.getPrimaryManager().isReleaseShowGuide.value;
                                    if(!tag){//创建话题提示
                                        if(followed && !pushNotice && pushNoticeEnabled) {
                                            // The bubble is offset 10dp from the button, with a
                                            // margin of 10 and an arrow offset of 118.
                                            topBubbleDialog = new BubbleDialog(getContext(),getResources().getString(R.string.dp))
                                                    .setAnchorView(publishButton).setOffset(ScreenUtils.dpToPx(10.0F));
                                            topBubbleDialog.dismissOnTouchOutside = true;
                                            topBubbleDialog.arrowOffset = 118;
                                            topBubbleDialog = topBubbleDialog.setMargin(10).build();
                                            topBubbleDialog.position = BubbleDialog.Position.TOP;
                                            topBubbleDialog.showBubble();
                                            topBubbleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    ManagerProvider.getPrimaryManager().isReleaseShowGuide.set(true).commitChanges();
                                                }
                                            });
                                        }
                                        else if(!followed){
                                            topBubbleDialog = new BubbleDialog(getContext(),getResources().getString(R.string.dp))
                                                    .setAnchorView(publishButton).setOffset(ScreenUtils.dpToPx(10.0F));
                                            topBubbleDialog.dismissOnTouchOutside = true;
                                            topBubbleDialog.arrowOffset = 118;
                                            topBubbleDialog = topBubbleDialog.setMargin(10).build();
                                            topBubbleDialog.position = BubbleDialog.Position.TOP;
                                            topBubbleDialog.showBubble();
                                            topBubbleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    ManagerProvider.getPrimaryManager().isReleaseShowGuide.set(true).commitChanges();
                                                }
                                            });
                                        }
                                        else if(followed && pushNotice){
                                            topBubbleDialog = new BubbleDialog(getContext(), getResources().getString(R.string.dp))
                                                    .setAnchorView(publishButton).setOffset(ScreenUtils.dpToPx(10.0F));
                                            topBubbleDialog.dismissOnTouchOutside = true;
                                            topBubbleDialog.arrowOffset = 118;
                                            topBubbleDialog = topBubbleDialog.setMargin(10).build();
                                            topBubbleDialog.position = BubbleDialog.Position.TOP;
                                            topBubbleDialog.showBubble();
                                            topBubbleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    ManagerProvider.getPrimaryManager().isReleaseShowGuide.set(true).commitChanges();
                                                }
                                            });
                                        }
                                    }
                                }
                            } else {
                                // The button stays hidden for topics that do not allow
                                // contributions.
                                publishButton.setVisibility(View.GONE);
                            }

                            // Removes itself at the end, so each listener added by onTopicLoaded
                            // runs for one layout pass only.
                            feedList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    /**
     * The guide bubble anchored to the publish button. It is dismissed on a publish click and in
     * onDestroyView.
     */
    private BubbleDialog topBubbleDialog;

    @Override
    public void onMoreLoaded(final List<BaseCardInfo> moreTopicCards, final LoadMoreInfo moreInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                if(!GeneralUtils.isEmpty2(topicCardInfo.blockInfoList)){
                    // no matching block means the loaded cards are dropped
                    index = -1;
                    for(int i = 0; i < cardList.size(); i++){
                        if(cardList.get(i) instanceof BlockInfo
                                && ((BlockInfo)cardList.get(i)).blockId == moreInfo.nextBlockId){
                            index = i;
                            break;
                        }
                    }
                }
                if(index < 0) return;
                for(int j= index; j < cardList.size(); j++){
                    if(cardList.get(j) instanceof LoadMoreInfo){
                        cardList.remove(j);
                        cardList.addAll(j,moreTopicCards);
                        feedList.onLoadDataOK(cardList);
                        // Auto-play is rescheduled only when new cards were actually inserted.
                        scheduleAutoPlay();
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onLoadFailed(String msg) {
        feedList.onLoadDataError(msg);
    }

    /**
     * Clears cardList before asking the presenter to reload, so the reload's onTopicLoaded starts
     * from an empty list rather than appending to old cards. It then shows the loading state.
     */
    void isListEmpty(){
        cardList.clear();
        if(presenter != null){
            presenter.reload();
        }
        feedList.getLoadingView().startLoading();
    }

    @Override
    public void onDestroyView() {
        if ((pushBubbleDialog != null) &&
                (pushBubbleDialog.isShowing())) {
            pushBubbleDialog.dismiss();
        }

        if ((topBubbleDialog != null) &&
                (topBubbleDialog.isShowing())) {
            topBubbleDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
