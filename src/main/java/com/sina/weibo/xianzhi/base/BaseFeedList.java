/*
 * Hosts a paged feed: a swipe-to-refresh wrapper, a header/footer recycler view and a full-page
 * loading view, driven by a small request state machine. Start, pull and load-more calls run only
 * from STATUS_IDLE; they move listStatus to a loading state, fetch parameters from Callbacks and
 * call requestData. The host reports back through onLoadDataOK, onLoadDataEmpty or
 * onLoadDataError, which merge items into the adapter and end in onLoadFinish, which returns to
 * idle and notifies queued observers. Scroll listeners trigger loadMore near the end of the list.
 * setAdapter and setLoadMoreView must run before setCanLoadMore, reset or any load, since those
 * use both.
 */
package com.sina.weibo.xianzhi.base;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.base.adapter.BaseListAdapter;
import com.sina.weibo.xianzhi.model2.ObserverHolder;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.NetworkUtil;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.video.VideoPlayManager;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

/**
 * T is the item type kept in the adapter's mItems list, which every load path reads and mutates
 * directly.
 */
public class BaseFeedList<T> extends FrameLayout {

    /**
     * listStatus holds one of these values. Every request entry point proceeds only from
     * STATUS_IDLE, and onLoadFinish sets it back, so at most one request is pending at a time.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING_START = 1;    // 第一次加载
    public static final int STATUS_LOADING_FROM_TOP = 2; // 下拉加载更新的数据
    public static final int STATUS_LOADING_FROM_BOTTOM = 3; // 上拉加载更多之前的数据
    public static final int STATUS_LOADING_FROM_TOP_RELOAD = 4; // 重新加载

    public static final int INITIAL_LOAD_COUNT = 20;
    /**
     * The scroll handlers use LOAD_MORE_COUNT - 3, that is 5, as the threshold for how many items
     * may remain past the visible window before loading more.
     */
    public static final int LOAD_MORE_COUNT = 8;

    protected Context mContext;
    public RecyclerView.LayoutManager layoutManager;
    private Callbacks callbacks;

    private View headerView;

    private SwipeRefreshLayout mSwipeLayout;
    private SwipeRecyclerView recyclerView;
    private BaseListAdapter<T> adapterSwipe;
    private CommonLoadMoreView loadMoreView;
    private Runnable loadMoreClickEvent;

    private boolean isInterceptTouchEvent = false;

    public int listStatus = STATUS_IDLE;                                // 当前状态
    /**
     * The can* flags are the caller's permissions. The inner* flags are switched off and on around
     * each load, and setInnerCanLoadMore / setInnerCanPullToLoad only change them while the
     * matching can* flag is true.
     */
    private boolean canLoadMore = false;                                // 是否可以上拉加载
    private boolean canPullToLoad = false;                              // 是否可以下拉加载
    private boolean innerCanLoadMore = false;                           // 数据加载时的可上拉加载标识
    private boolean innerCanPullToLoad = false;                         // 数据加载时的可下拉加载标识
    /**
     * Blocks drag-driven auto-loading in onScrolled after a failed or empty load-more. It is
     * cleared once the user scrolls more than 5 items back from the end.
     */
    private boolean lastLoadMoreFailed = false;                         // 最后一次上拉加载标识
    /**
     * Set to 1 (RecyclerView SCROLL_STATE_DRAGGING) when a drag begins. The next state after a
     * drag is stored here, so end-of-list checks on settle run only for user-started scrolls.
     */
    private int lastScrollState = 0;
    private boolean noMoreData = false;                                 // 没有更多数据
    private boolean autoLoadMore = true;                                // 自动上拉加载
    /**
     * Observers queued by start, pull and reload calls. onLoadFinish drains them only for
     * TYPE_START_LOAD and TYPE_LOAD_NEW results, so a queued observer waits through load-more or
     * error results of other types.
     */
    List<Observer> refreshFromTopObserver = new ArrayList<Observer>();

    /**
     * Chooses what the swipe gesture does: pullToReload (a start-load request) when true, or
     * pullToLoad (a load-new request whose results are prepended) when false.
     */
    private boolean mPullToReloadMode;

    private ScrollListener extOnScrollListener;
    private EventCallback mEventCallback;

    private LoadingInterface loadingView;
    /**
     * Created on the constructing thread, which for a view is the UI thread. Used only to delay
     * offline error handling.
     */
    private Handler mainHandle = new Handler();
    private String mUiCode;

    private ScrollListener mAutoPlayOnScrollListener;

    private View.OnTouchListener mOnTouchListener;


    public BaseFeedList(Context context) {
        super(context);
        initView();
    }

    public BaseFeedList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseFeedList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Filled lazily by onScrollForPublicAction: the adapter, its item list, and the first and last
     * visible positions of the latest scroll.
     */
    private BaseListAdapter mlListAdapter;
    private ArrayList mAceModelList;
    private int mEndItemNum;
    private int mStartItemNum;

    /**
     * Inflates the layout and wires the refresh and scroll listeners. In the layout editor it
     * stops right after inflating, so none of the child views or listeners exist there.
     */
    public void initView() {
        mContext = getContext();
        inflate(mContext, R.layout.dt, this);
        if(isInEditMode()){
            return;
        }
        loadingView = (LoadingInterface) findViewById(R.id.co);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mp);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.en));
        recyclerView = (SwipeRecyclerView) findViewById(R.id.cp);

        // On the first run layoutManager is null, so a vertical linear layout is installed.
        // setLayoutManager can swap it later.
        if (null == layoutManager) {
            setLayoutManager(LAYOUT_MANAGER.LinearLayoutManager);
        }
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(BaseFeedList.this.recyclerView, newState);
                // State 2 is SCROLL_STATE_SETTLING (a fling). Image requests are paused during a
                // fling only when there is no mobile connection. Every other case resumes them, so
                // a pause never outlives the fling.
                if (newState == 2) {
                    if (!NetworkUtil.isMobileConnected(getContext())) {
                        // 快速滑动时暂停加载图片
                        ImageManager.getInstance().imageLoader.pauseRequests(XianzhiApplication.getInstance());
                    } else {
                        // 恢复加载图片
                        ImageManager.getInstance().imageLoader.resumeRequests(XianzhiApplication.getInstance());
                    }
                } else {
                    // 恢复加载图片
                    ImageManager.getInstance().imageLoader.resumeRequests(XianzhiApplication.getInstance());
                }

                // The auto-play listener is told before the external listener, on both state
                // changes and scrolls.
                if (mAutoPlayOnScrollListener != null) {
                    mAutoPlayOnScrollListener.onScrollStateChanged(newState);
                }
                if (null != extOnScrollListener) {
                    extOnScrollListener.onScrollStateChanged(newState);
                }
                // A drag records 1. The first later state (settling or idle) replaces it and runs
                // the end-of-list check once, so repeated idle events without a drag do nothing.
                if(newState == 1) {
                    lastScrollState = 1;
                } else if(lastScrollState == 1) {
                    lastScrollState = newState;
                    if(autoLoadMore) {
                        int firstVisibleIndex = BaseFeedList.this.recyclerView.getFirstVisiblePosition();
                        int lastVisible = BaseFeedList.this.recyclerView.getLastVisiblePosition();
                        // Example: visible positions 10..14 give visibleCount 5. With 20 items, 20
                        // - 10 - 5 = 5, which is at most 5, and 20 > 5, so isEnd is true. A list
                        // of 5 or fewer items never counts as at its end here.
                        int visibleCount = lastVisible - firstVisibleIndex + 1;
                        int totalItemCount = adapterSwipe.mItems.size();
                        boolean isEnd = totalItemCount - firstVisibleIndex - visibleCount <= LOAD_MORE_COUNT - 3 && totalItemCount > LOAD_MORE_COUNT - 3;
                        if (isEnd) {
                            int[] location = {0, 0};
                            // Loads only if the last attached child's bottom edge, in screen
                            // coordinates, is within the content height plus 3 px, meaning the end
                            // of the list is on screen.
                            View lastView = BaseFeedList.this.recyclerView.getChildAt(BaseFeedList.this.recyclerView.getChildCount() - 1);
                            lastView.getLocationOnScreen(location);
                            int top = location[1];

                            boolean isNear = top + lastView.getHeight() < ScreenUtils.getContentHeight(getContext()) + 3;
                            if (isNear) {
                                loadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(BaseFeedList.this.recyclerView, dx, dy);
                // Derives the visible window from first and last positions. The total comes from
                // the recycler view here, while the state-change path above counts the adapter's
                // mItems.
                int firstVisibleIndex = BaseFeedList.this.recyclerView.getFirstVisiblePosition();
                int lastVisible = BaseFeedList.this.recyclerView.getLastVisiblePosition();
                int visibleCount = lastVisible - firstVisibleIndex + 1;
                int totalItemCount = BaseFeedList.this.recyclerView.getTotalItemCount();
                if (mAutoPlayOnScrollListener != null) {
                    mAutoPlayOnScrollListener.onScrolled(recyclerView, firstVisibleIndex, visibleCount, totalItemCount);
                }
                if (null != extOnScrollListener) {
                    extOnScrollListener.onScrolled(recyclerView, firstVisibleIndex, visibleCount, totalItemCount);
                }
                BaseFeedList.this.onScrollForPublicAction(recyclerView, firstVisibleIndex, visibleCount, totalItemCount);

                // Example: 30 items with positions 10..14 visible leaves 15 beyond the window,
                // which is more than 5, so a previous load-more failure is forgotten and
                // auto-loading is re-armed.
                if(totalItemCount - firstVisibleIndex - visibleCount > LOAD_MORE_COUNT - 3) {
                    lastLoadMoreFailed = false;
                }
                // Auto-loads while the user drags or the list settles. The threshold is strict
                // here: 20 items with 12..16 visible leaves 3, which is under 5, so loadMore runs
                // and applies its own guards.
                boolean isAutoLoad = autoLoadMore && (lastScrollState == 1 || lastScrollState == 2);
                if(isAutoLoad && !lastLoadMoreFailed && totalItemCount - firstVisibleIndex - visibleCount < LOAD_MORE_COUNT - 3) {
                    loadMore();
                }
            }
        });
        // 下拉更新事件
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When the event callback supplies an ObserverHolder, its observer is queued so it
                // is notified when this refresh finishes.
                if(mEventCallback != null && mEventCallback.getEventData() != null){
                    if (mPullToReloadMode) {
                        pullToReload(mEventCallback.getEventData().observer);
                    } else {
                        pullToLoad(mEventCallback.getEventData().observer);
                    }
                }else {
                    if (mPullToReloadMode) {
                        pullToReload(null);
                    } else {
                        pullToLoad(null);
                    }
                }
            }
        });
    }

    public enum LAYOUT_MANAGER {LinearLayoutManager, GridLayoutManager, StaggeredGridLayoutManager}

    ;

    /**
     * Both grid variants use 4 columns, and an unknown value falls through to the linear case. The
     * anonymous subclasses only delegate canScrollVertically. recyclerView must already be looked
     * up, which is why initView calls this after findViewById.
     */
    public void setLayoutManager(LAYOUT_MANAGER lm) {
        switch (lm) {
            case LinearLayoutManager:
            default:
                layoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return super.canScrollVertically();
                    }
                };
                break;
            case GridLayoutManager:
                layoutManager = new GridLayoutManager(mContext, 4) {
                    @Override
                    public boolean canScrollVertically() {
                        return super.canScrollVertically();
                    }
                };
                break;
            case StaggeredGridLayoutManager:
                layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                break;
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    public SwipeRefreshLayout getmSwipeLayout() {
        return mSwipeLayout;
    }

    /**
     * Contract with the host: supply parameters per request type, run the request, then report the
     * result through onLoadDataOK, onLoadDataEmpty or onLoadDataError, or listStatus never returns
     * to idle.
     */
    public interface Callbacks {
        /**
         * @param requestType 类型
         * @param params      请求参数
         */
        void requestData(RequestType requestType, HashMap<String, String> params);

        /**
         * 获取首次请求的参数
         */
        HashMap<String, String> getStartLoadParams();

        /**
         * 获取下拉刷新加载新数据的参数
         */
        HashMap<String, String> getLoadNewParams();

        /**
         * 获取上拉加载更多的参数
         */
        HashMap<String, String> getLoadMoreParams();

        /**
         * 重置回调
         */
        void onReset();
    }

    /**
     * onRefreshStart fires from both pull paths. onRefreshFinished fires only from onLoadDataOK
     * for a non-empty TYPE_LOAD_NEW result.
     */
    public interface EventCallback {
        void onRefreshStart();

        void onRefreshFinished();

        ObserverHolder getEventData();
    }


    /**
     * Receives the visible window already derived from the recycler view's first and last
     * positions, not raw scroll deltas.
     */
    public interface ScrollListener {
        void onScrollStateChanged(int newStat);

        void onScrolled(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalCount);
    }

    /**
     * The one-argument onLoadDataOK and onLoadDataError pass TYPE_NONE, which replaces the whole
     * list on success and never notifies queued observers.
     */
    public enum RequestType {
        TYPE_START_LOAD, TYPE_LOAD_NEW, TYPE_LOAD_MORE, TYPE_NONE
    }

    /**
     * The stored touch listener sees every event first and its return value is ignored. While
     * interception is on, every event is consumed here and children receive nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mOnTouchListener != null){
            mOnTouchListener.onTouch(this,ev);
        }
        if (isInterceptTouchEvent) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setInterceptTouchEvent(boolean isInterceptTouchEvent) {
        this.isInterceptTouchEvent = isInterceptTouchEvent;
    }

    /**
     * Does not call super, so the listener is not registered through View. It is invoked only from
     * dispatchTouchEvent above.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    /**
     * Must be called before setCanLoadMore, reset, setData or any load, because those dereference
     * adapterSwipe without a null check.
     */
    public BaseFeedList setAdapter(BaseListAdapter<T> adapter) {
        this.adapterSwipe = adapter;
        recyclerView.setAdapter(adapter);
        return this;
    }

    /**
     * Installs the view as the recycler view's footer. A click runs the custom event if one is
     * set, otherwise loadMore, which still checks the flags and the idle state.
     */
    public BaseFeedList setLoadMoreView(CommonLoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
        recyclerView.setFooterView(loadMoreView);
        this.loadMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreClickEvent != null) {
                    loadMoreClickEvent.run();
                } else {
                    loadMore();
                }
            }
        });
        return this;
    }

    /**
     * 设置点击加载更多时执行的事件，未设置时点击直接加载更多
     */
    public BaseFeedList setLoadMoreClickEvent(Runnable event) {
        loadMoreClickEvent = event;
        return this;
    }

    public BaseFeedList setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public BaseFeedList setUicode(String code) {
        this.mUiCode = code;
        return this;
    }

    public BaseFeedList<T> setEventCallback(EventCallback eventCallback) {
        this.mEventCallback = eventCallback;
        return this;
    }

    public void setExtOnScrollListener(ScrollListener listener) {
        extOnScrollListener = listener;
    }

    /**
     * Uses 0 as the connect-to-status value.
     */
    public BaseFeedList setLoadingView(PageStyle style) {
        return setLoadingView(0, style);
    }

    public BaseFeedList setLoadingView(int connectToStatus, PageStyle style) {
        loadingView.init(style, connectToStatus);
        return this;
    }

    /**
     * 恢复请求条件
     */
    public void restoreRequestCondition() {
        setInnerCanPullToLoad(canPullToLoad);
        setInnerCanLoadMore(canLoadMore);
    }

    /**
     * 暂时阻止请求
     */
    public void blockRequestTemporarily() {
        setInnerCanPullToLoad(false);
        setInnerCanLoadMore(false);
    }

    public BaseFeedList setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        return this;
    }

    /**
     * Throws Error if setLoadMoreView has not been called, and notifies the adapter, so both must
     * be set first. Showing or hiding the footer follows the new value.
     */
    public BaseFeedList setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        this.innerCanLoadMore = canLoadMore;
        if (null == loadMoreView) {
            throw new Error("Call setLoadMoreView please");
        }
        if (this.canLoadMore) {
            loadMoreView.show();
        } else {
            loadMoreView.hide();
        }
        adapterSwipe.notifyDataSetChanged();
        return this;
    }

    public boolean getCanLoadMore() {
        return canLoadMore;
    }

    /**
     * feed 是否有数据
     */
    public boolean hasData() {
        // Counts through getItemCount, not mItems, so whatever the adapter adds to its count is
        // included.
        return null != adapterSwipe && adapterSwipe.getItemCount() > 0;
    }

    /**
     * Enables or disables the swipe gesture, and stops a running refresh spinner when load-more is
     * currently allowed.
     */
    public BaseFeedList setCanPullToLoad(boolean canPullToLoad) {
        this.canPullToLoad = canPullToLoad;
        this.innerCanPullToLoad = canPullToLoad;
        this.mSwipeLayout.setEnabled(innerCanPullToLoad);
        if (innerCanLoadMore && mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
        return this;
    }

    public boolean getCanPullToLoad() {
        return canPullToLoad;
    }

    /**
     * 仅在允许上拉加载时生效
     */
    public void setInnerCanLoadMore(boolean innerCanLoadMore) {
        if (this.canLoadMore) {
            this.innerCanLoadMore = innerCanLoadMore;
            if (this.innerCanLoadMore) {
                loadMoreView.show();
            } else {
                loadMoreView.hide();
            }
        }
    }

    public BaseFeedList setPullToReloadMode(boolean pullToReloadMode) {
        mPullToReloadMode = pullToReloadMode;
        return this;
    }


    /**
     * 在调用setCanPullToLoad后生效
     *
     * @param innerCanPullToLoad 是否允许下拉刷新
     */
    public void setInnerCanPullToLoad(boolean innerCanPullToLoad) {
        if (this.canPullToLoad) {
            this.innerCanPullToLoad = innerCanPullToLoad;
            this.mSwipeLayout.setEnabled(this.innerCanPullToLoad);
            if (innerCanLoadMore && mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 调用起始的数据请求
     */
    public void invokeRequest(RequestType type) {
        HashMap<String, String> requestParams = null;
        switch (type) {
            case TYPE_START_LOAD:
                requestParams = callbacks.getStartLoadParams();
                break;
            case TYPE_LOAD_NEW:
                requestParams = callbacks.getLoadNewParams();
                break;
            case TYPE_LOAD_MORE:
                requestParams = callbacks.getLoadMoreParams();
                break;
            default:
                break;
        }
        callbacks.requestData(type, requestParams);
    }

    public void reset() {
        reset(true);
    }

    /**
     * onLoadFinish(false) runs before the list is cleared: it returns to idle without notifying
     * queued observers, which stay queued for the next start or load-new result. Clearing is
     * skipped when isReloadNeeded is false, leaving the items shown.
     */
    public void reset(boolean isReloadNeeded) {
        noMoreData = false;
        callbacks.onReset();
        onLoadFinish(false);
        if (isReloadNeeded) {
            adapterSwipe.mItems.clear();
            adapterSwipe.notifyDataSetChanged();
        }
        if (canLoadMore) {
            loadMoreView.setNormalMode();
        }
    }

    /**
     * With items present it shows the refresh spinner and keeps the list during the request; with
     * an empty list it does a full start load with the page loading view.
     */
    public void reloadFeedList(final Observer observer) {
        int size = adapterSwipe.getItemCount();
        if (size > 0) {
            pullToReload(observer);
        } else {
            startLoadData(observer);
        }
    }

    public void startLoadData() {
        startLoadData(null);
    }

    /**
     * noMoreData is cleared even when the call is ignored. While loading, both gestures are
     * blocked, and the full-page loader appears only over an empty list. When not idle, the
     * observer is not queued.
     */
    public void startLoadData(final Observer observer) {
        noMoreData = false;
        if (listStatus == STATUS_IDLE) {
            blockRequestTemporarily();
            listStatus = STATUS_LOADING_START;
            if (adapterSwipe.mItems.size() == 0) {
                loadingView.startLoading();
            }
            if (null != observer) {
                refreshFromTopObserver.add(observer);
            }
            invokeRequest(RequestType.TYPE_START_LOAD);
        }
    }

    /**
     * Same as pullToLoad except it requests TYPE_START_LOAD parameters and sets
     * STATUS_LOADING_FROM_TOP_RELOAD. The spinner appears only if pulling is currently allowed.
     */
    public void pullToReload(final Observer observer) {
        if (listStatus == STATUS_IDLE) {
            if (canPullToLoad && innerCanPullToLoad) {
                mSwipeLayout.setRefreshing(true);
            }
            setInnerCanLoadMore(false);
            listStatus = STATUS_LOADING_FROM_TOP_RELOAD;
            if (null != observer) {
                refreshFromTopObserver.add(observer);
            }
            if(mEventCallback != null){
                mEventCallback.onRefreshStart();
            }
            invokeRequest(RequestType.TYPE_START_LOAD);
        }
    }

    /**
     * Load-more is switched off for the duration. onLoadFinish restores it from the caller's
     * flags.
     */
    public void pullToLoad(final Observer observer) {
        if (listStatus == STATUS_IDLE) {
            if (canPullToLoad && innerCanPullToLoad) {
                mSwipeLayout.setRefreshing(true);
            }
            setInnerCanLoadMore(false);
            listStatus = STATUS_LOADING_FROM_TOP;
            if (null != observer) {
                refreshFromTopObserver.add(observer);
            }
            if(mEventCallback != null){
                mEventCallback.onRefreshStart();
            }
            invokeRequest(RequestType.TYPE_LOAD_NEW);
        }
    }

    /**
     * Requires both load-more flags and the idle state. Pull-to-refresh is switched off while the
     * footer shows its loading mode.
     */
    public void loadMore() {
        if (canLoadMore && innerCanLoadMore && listStatus == STATUS_IDLE) {
            setInnerCanPullToLoad(false);
            loadMoreView.setLoadingMode();
            listStatus = STATUS_LOADING_FROM_BOTTOM;
            invokeRequest(RequestType.TYPE_LOAD_MORE);
        }
    }

    public void onLoadDataOK(List<T> data) {
        onLoadDataOK(RequestType.TYPE_NONE, data);
    }

    /**
     * Empty data sets noMoreData. TYPE_LOAD_NEW prepends: [a, b] plus [x, y] gives [x, y, a, b].
     * TYPE_LOAD_MORE appends. Any other type replaces the list through setItems. An empty result
     * clears the list only for TYPE_START_LOAD; otherwise the items stay.
     */
    public void onLoadDataOK(RequestType type, List<T> data) {
        noMoreData = data.size() == 0;
        List<T> oldData = new ArrayList<>();
        oldData.addAll(adapterSwipe.mItems);
        if (!noMoreData) {
            if (type == RequestType.TYPE_LOAD_NEW) {
                adapterSwipe.mItems.addAll(0, data);
                this.loadingView.onLoadSuccess();
                // On a load-new result the video manager's full-screen-enter hook runs and every
                // view in its player container is removed before the list changes.
                VideoPlayManager.getInstance().onFullScreenEnter();
                ViewGroup playerContainer = VideoPlayManager.getInstance().getVideoContainer();
                if(playerContainer != null) {
                    playerContainer.removeAllViews();
                }
                if(mEventCallback != null){
                    mEventCallback.onRefreshFinished();
                }
            } else if (type == RequestType.TYPE_LOAD_MORE) {
                adapterSwipe.mItems.addAll(data);
                // This branch runs only for non-empty data, so the failure flag is cleared here
                // and set in the empty branch below.
                lastLoadMoreFailed = noMoreData;
            } else {
                adapterSwipe.setItems(data);
                loadingView.onLoadSuccess();
            }
            adapterSwipe.notifyDataSetChanged();
        } else {
            if (type == RequestType.TYPE_START_LOAD) {
                adapterSwipe.mItems.clear();
                this.loadingView.onNoData();
            } else if (type == RequestType.TYPE_LOAD_MORE) {
                lastLoadMoreFailed = noMoreData;
            }
            adapterSwipe.notifyDataSetChanged();
        }

        // Only start-load and load-new results drain the observer queue.
        onLoadFinish(isNotifyObserverLoadFinish(type));
    }

    /**
     * The loading view reports success even though the list is now empty. onLoadFinish then sees
     * size 0 and disables both inner flags.
     */
    public void onLoadDataEmpty(RequestType type) {
        adapterSwipe.mItems.clear();
        adapterSwipe.notifyDataSetChanged();
        this.loadingView.onLoadSuccess();
        onLoadFinish(isNotifyObserverLoadFinish(type));
    }

    boolean isNotifyObserverLoadFinish(RequestType type) {
        return type == RequestType.TYPE_LOAD_NEW || type == RequestType.TYPE_START_LOAD;
    }

    public void onLoadDataError(String message) {
        onLoadDataError(RequestType.TYPE_NONE, message);
    }

    /**
     * When offline, the toast and all error handling run 200 ms later on the main handler.
     * listStatus stays in its loading state until then, so new requests are ignored in that
     * window.
     */
    public void onLoadDataError(final RequestType type, final String message) {
        final boolean hasNetworkConnected = NetworkUtil.isNetworkConnected(getContext());
        if (!hasNetworkConnected){
            mainHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CustomToast.showFailedToast(AppContext.application, ResourceUtil.getString2(R.string.an));
                    loadDataError(type, hasNetworkConnected, message);
                }
            }, 200);
        }else{
            loadDataError(type, hasNetworkConnected, message);
        }
    }

    /**
     * The page-level failure or no-network view appears only over an empty list. An existing list
     * stays visible. A failed load-more also stops drag-driven retries until the user scrolls away
     * from the end.
     */
    private void loadDataError(RequestType type, boolean hasNetworkConnected, String errorTip){
        if (adapterSwipe.mItems.size() == 0) {
            if (hasNetworkConnected) {
                loadingView.onLoadFailed(errorTip);
            } else {
                loadingView.onNoNet();
            }
        }
        if(listStatus == STATUS_LOADING_FROM_BOTTOM){
            lastLoadMoreFailed = true;
        }
        onLoadFinish(isNotifyObserverLoadFinish(type));
    }

    /**
     * Empties a ViewGroup header before detaching it. onDetachedFromWindow calls this, so a header
     * must be set again after reattaching.
     */
    public void removeHeader() {
        if (headerView instanceof ViewGroup) {
            if (((ViewGroup) headerView).getChildCount() > 0) {
                ((ViewGroup) headerView).removeAllViews();
            }
        }
        if (headerView != null) {
            recyclerView.removeHeaderView();
            headerView = null;
        }
    }

    public View getHeader() {
        return this.headerView;
    }

    /**
     * Any previous header is detached first, so at most one header is installed.
     */
    public BaseFeedList setHeader(View header) {
        if (headerView != null) {
            recyclerView.removeHeaderView();
            headerView = null;
        }
        // This is installed only for grid layouts when a header is set. Position 0 gets the value
        // of the span count and every other position gets 1.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 4 columns, position 0 gets span 4 and fills the row, and every
                    // other position gets 1.
                    if (position == 0) {
                        return ((GridLayoutManager) layoutManager).getSpanCount();
                    }
                    return 1;
                }
            });
        }

        headerView = header;
        recyclerView.addHeaderView(headerView);
        return this;
    }

    /**
     * Ignored while any request is pending, so a pending load is not overwritten.
     */
    public void setData(List<T> data) {
        if (listStatus == STATUS_IDLE) {
            this.adapterSwipe.setItems(data);
            adapterSwipe.notifyDataSetChanged();
            this.loadingView.onLoadSuccess();
        }
    }


    /**
     * Empty list: both inner flags are turned off, which also hides the footer. Otherwise the
     * spinner or footer for the current status is stopped and the caller's flags are restored.
     * No-data mode is set after that, so it overrides normal mode. The idle state is set before
     * observers run so they may start a new request. The queue is copied and cleared first, so
     * observers added during update wait for the next load.
     */
    private void onLoadFinish(boolean isNotifyObserverNeeded) {
        int listSize = adapterSwipe.mItems.size();
        if (listSize == 0) {
            setInnerCanLoadMore(false);
            setInnerCanPullToLoad(false);
        } else {
            if (listStatus == STATUS_LOADING_FROM_TOP || listStatus == STATUS_LOADING_FROM_TOP_RELOAD || listStatus == STATUS_LOADING_START) {
                mSwipeLayout.setRefreshing(false);
            } else if (listStatus == STATUS_LOADING_FROM_BOTTOM) {
                loadMoreView.setNormalMode();
            }
            restoreRequestCondition();
        }

        if (noMoreData && loadMoreView != null) {
            loadMoreView.setNoDataMode();
        }
        if (loadMoreClickEvent != null) {
            loadMoreView.setEnabled(true);
        }
        // 解除请求条件的限制
        listStatus = STATUS_IDLE;
        if (isNotifyObserverNeeded) {
            List<Observer> observers = new ArrayList<Observer>(refreshFromTopObserver);
            refreshFromTopObserver.clear();
            for (Observer o : observers) {
                o.update(null, null);
            }
        }
    }

    public BaseListAdapter<T> getAdapter(){
        return adapterSwipe;
    }

    public SwipeRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ArrayList<T> getListData() {
        // Returns the adapter's own list, so changes to it change what the adapter shows.
        return adapterSwipe == null ? null : adapterSwipe.mItems;
    }

    public LoadingInterface getLoadingView() {
        return loadingView;
    }

    public CommonLoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeHeader();
        super.onDetachedFromWindow();
    }

    /**
     * Scrolls to the first position before the idle check, so the scroll happens even if the
     * request is ignored.
     */
    public void loadNewFromTop(boolean isReload, Observer observer) {
        getRecyclerView().scrollToPosition(0);
        if (isReload) {
            pullToReload(observer);
        } else {
            pullToLoad(observer);
        }
    }

    /**
     * The adapter and its list are cached on the first scroll that finds an adapter and are not
     * refreshed if setAdapter runs later. The end index is inclusive: first 3 with 4 visible gives
     * 3..6.
     */
    private void onScrollForPublicAction(RecyclerView view, int firstVisibleIndex, int visibleCount, int totalItemCount) {
        if (mlListAdapter == null) {
            mlListAdapter = (BaseListAdapter) recyclerView.getAdapter();
            if (null != mlListAdapter) {
                mAceModelList = mlListAdapter.mItems;
            }
        }
        mStartItemNum = firstVisibleIndex;
        mEndItemNum = firstVisibleIndex + visibleCount - 1;
    }


    public void setAutoPlayOnScrollListener(ScrollListener mAutoPlayOnScrollListener) {
        this.mAutoPlayOnScrollListener = mAutoPlayOnScrollListener;
    }
}
