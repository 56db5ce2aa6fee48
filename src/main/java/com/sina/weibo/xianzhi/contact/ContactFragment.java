/*
 * Shows the contact list with a letter navigation bar beside it. onViewCreated wires the title,
 * the list, the grouping decoration and the loading states, then starts a load; requestData asks
 * the shared ContactRepository, whose callback onContactsLoaded fills the list and rebuilds
 * letterPositions. When the navigation bar reports a letter, onCurrentLetter looks it up in
 * letterPositions and smooth-scrolls so that group's first contact sits at the top, using the
 * custom layout manager's scroller. letterPositions is the state shared between loading and
 * navigation, so it only has entries after a load has finished.
 */
package com.sina.weibo.xianzhi.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.topic.view.TopicUserSectionAdapter;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.WordsNavigation;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表Fragment
 */
public class ContactFragment extends BaseFragment
        implements BaseFeedList.Callbacks,
        ContactRepository.ContactListCallback, WordsNavigation.OnCurrentLetterListener {

    private static final String TAG = ContactFragment.class.getSimpleName();

    // 标题
    private GeneralTitleView titleView;
    // 列表
    private MainFeedList feedList;
    // 列表
    private SwipeRecyclerView recyclerView;
    // 右边导航
    private WordsNavigation letterNavigation;
    // 用户列表
    private ContactAdapter adapter;
    // 联系人拼音分组首字母在列表中的位置
    private HashMap<String, Integer> letterPositions =
            new HashMap<String, Integer>();

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (GeneralTitleView)view.findViewById(R.id.n9);
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button finishes the hosting activity with the translation animation.
                ActivityUtils.finishWithTranslationAnim(activity);
            }
        });

        letterNavigation = (WordsNavigation)view.findViewById(R.id.us);
        letterNavigation.setOnCurrentLetterListener(this);
        feedList = (MainFeedList)view.findViewById(R.id.bl);
        recyclerView = feedList.getRecyclerView();
        // The custom layout manager is what makes smoothScrollToPosition in onCurrentLetter stop
        // with the target at the top instead of just bringing it into view.
        recyclerView.setLayoutManager(new ContactLayoutManager(activity));
        adapter = new ContactAdapter(activity);

        // 联系人分组装饰
        TopicUserSectionAdapter wrapper = new TopicUserSectionAdapter(
                (BaseActivity)activity, adapter);
        // The decoration is given the same adapter instance that is set on the list just below, so
        // both look at the same items.
        recyclerView.addItemDecoration(wrapper);
        BaseFeedList feedList1 = feedList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The whole list arrives in one request, so load-more and pull gestures are switched off;
        // list callbacks go to this fragment.
        feedList1.setLoadMoreView(loadMoreView).setCanLoadMore(false)
                .setPullToReloadMode(false).setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);
        // Error, empty and no-network taps all retry the same full load.
        feedList.getLoadingView()
                .setNoDataInfo("还没有联系人", "")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {

                    @Override
                    public void onLoadError() {
                        feedList.startLoadData();
                    }

                    @Override
                    public void onNoDataClick() {
                        feedList.startLoadData();
                    }

                    @Override
                    public void onNoNetClick() {
                        feedList.startLoadData();
                    }

                });
        feedList.startLoadData();
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        // No parameters are needed here: the repository builds its own request from the login
        // state and the stored sync timestamp.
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
    public void requestData(BaseFeedList.RequestType requestType, HashMap<String, String> map) {
        // Request type and params are ignored; every kind of load goes to the repository, which
        // answers through onContactsLoaded, or not at all when the user is not logged in.
        ContactRepository.getInstance().loadContacts(this);
    }

    @Override
    public void onReset() {

    }

    /**
     * 回调数据，并添加右边导航条
     *
     * @param contacts 联系人列表数据
     */
    @Override
    public void onContactsLoaded(List<TopicUser> contacts) {
        // A null list, which the full-sync error path sends, becomes an empty one so the list is
        // still given a result.
        List<BaseCardInfo> items = new ArrayList<BaseCardInfo>();
        if (contacts != null) {
            items.addAll(contacts);
        }
        letterNavigation.setVisibility(View.VISIBLE);
        // Every result is reported as TYPE_START_LOAD because the repository always returns the
        // complete contact list rather than a page.
        feedList.onLoadDataOK(BaseFeedList.RequestType.TYPE_START_LOAD,
                items);
        // 构建索引分组字母对在列表中的位置索引
        buildLetterIndex();
        letterPositions.toString();

    }

    // 构建索引
    private void buildLetterIndex() {
        // Cleared first so letters from a previous load don't point at stale positions.
        letterPositions.clear();

        if (adapter.getDataCount() > 0) {
            for (int i = 0; i < adapter.getDataCount(); i++) {
                // Reads adapter.mItems, so the index depends on running after onLoadDataOK in
                // onContactsLoaded.
                BaseCardInfo cardInfo = (BaseCardInfo) adapter.mItems.get(i);
                if (cardInfo instanceof TopicUser) {
                    TopicUser topicUser = (TopicUser)cardInfo;
                    String letter = topicUser.groupName;

                    // Only the first position of each upper-cased group name is kept, e.g. groups
                    // a, A, B at positions 0, 1, 2 give {A=0, B=2}; with the list sorted, that
                    // first index is where the group starts.
                    if (!letterPositions.containsKey(letter.toUpperCase())) {
                        letterPositions.put(letter.toUpperCase(), i);
                    }
                }
            }
        }
    }

    /**
     * 当前分组字母
     */
    @Override
    public final void onCurrentLetter(final String firstWord) {
        // -1 means no target; it stays that way for an empty letter or a letter with no contacts,
        // and then nothing scrolls.
        int targetPosition = -1;
        if (!TextUtils.isEmpty(firstWord)) {
            String firstWordUpperCase = firstWord.toUpperCase();
            if (letterPositions.containsKey(firstWordUpperCase)) {
                targetPosition = letterPositions.get(firstWordUpperCase);
            }

            // The bounds check keeps the scroll target inside the current item count.
            if ((targetPosition >= 0) && (targetPosition < adapter.getItemCount())) {
                int firstVisiblePosition = recyclerView.getFirstVisiblePosition();
                // 只有列表中当期子对第一个卡片不是目标卡片的时候，才滑动
                if (firstVisiblePosition != targetPosition) {
                    recyclerView.smoothScrollToPosition(targetPosition);
                }
            }
        }
    }

    private final class ContactLayoutManager
            extends LinearLayoutManager {

        @Override
        public final void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
            TopSmoothScroller smoothScroller = new TopSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);

            startSmoothScroll(smoothScroller);
        }

        final class TopSmoothScroller
                extends LinearSmoothScroller {

            @Override
            public final PointF computeScrollVectorForPosition(final int direction) {
                // Direction is delegated to the layout manager, which knows whether the target
                // lies above or below the laid-out items.
                return ContactLayoutManager.this.computeScrollVectorForPosition(direction);
            }

            @Override
            protected final float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is 15/480 = 0.03125, so 1000 px takes
                // about 31 ms, faster than LinearSmoothScroller's default of 25/densityDpi.
                return 15.0F / displayMetrics.densityDpi;
            }

            // 对齐到开始位置
            @Override
            protected final int getVerticalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START, so the group's first contact stops at
                // the top edge even when scrolling upwards.
                return -1;
            }

            public TopSmoothScroller(Context context) {
                super(context);
            }
        }

        public ContactLayoutManager(Context context) {
            super(context);
        }
    }
}
