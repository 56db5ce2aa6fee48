/*
 * Shows one page of topic cards in a grid list fed by TopicGuideAdapter, with this fragment acting
 * as the list's Callbacks. The position argument, read in onAttach, decides whether the request
 * sends extra params and which element of the response's data array is parsed into cards. After
 * each successful load, every followed card adds to the host TopicGuideActivity's initialPosition,
 * and its action button is refreshed. Page 1 gets a text header with the card count. Other pages
 * get a title header whose jump link moves the pager to item 1, plus a one-time tip bubble stored
 * through isPushShowGuide.
 */
package com.sina.weibo.xianzhi.login.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.CustomHashUrlRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.parser.CardParser;
import com.sina.weibo.xianzhi.login.adapter.TopicGuideAdapter;
import com.sina.weibo.xianzhi.login.activity.TopicGuideActivity;
import com.sina.weibo.xianzhi.login.model.TopicGuideCardInfo;
import com.sina.weibo.xianzhi.login.view.CardTopicGuideView;
import com.sina.weibo.xianzhi.login.view.TopicGuideTitleView;
import com.sina.weibo.xianzhi.login.view.TopicGuideTopicList;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TopicGuideFragment extends BaseFragment implements BaseFeedList.Callbacks {
    /**
     * Created in createContentView and driven by the request callbacks, which report data, errors
     * and headers to it.
     */
    TopicGuideTopicList topicList;

    /**
     * Read in onAttach, which runs before createContentView, so it is set before startLoadData
     * leads to a request.
     */
    private int position;
    /**
     * Set only on page 1, from the size of the parsed card list, and shown in that page's header.
     */
    private int topicCount;

    private final String tag2 = "TopicGuideFragment";

    private TopicGuideAdapter adapter;

    /**
     * Registered after a successful load on pages other than 1; it removes itself once the bubble
     * is shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public TopicGuideTitleView titleView;
    /**
     * Stays null until the bubble is built; the scroll listener and the jump link both check
     * isShowing before they dismiss it.
     */
    public BubbleDialog tipBubble;

    public static TopicGuideFragment newInstance(int position) {
        Bundle args = new Bundle();

        args.putInt("position", position);

        TopicGuideFragment fragment = new TopicGuideFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(activity, R.layout.d_, null);
        topicList = (TopicGuideTopicList) root.findViewById(R.id.tz);
        topicList.setLayoutManager(BaseFeedList.LAYOUT_MANAGER.GridLayoutManager);
        adapter = new TopicGuideAdapter(activity);
        BaseFeedList feedList = topicList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        RecyclerView.LayoutParams loadMoreParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadMoreParams.setMargins(0, 0, 0, 0);
        loadMoreView.setLayoutParams(loadMoreParams);
        // Load-more and pull-to-load are turned off, and this fragment supplies the params and
        // requests through setCallbacks.
        feedList.setLoadMoreView(loadMoreView).setCanLoadMore(false).setCanPullToLoad(false).setLoadingView(PageStyle.PageDefault).setCallbacks(this);
        // The no-data, no-network and load-error states all retry the same way, by reloading with
        // null params.
        topicList.getLoadingView().setLoadingListener(new LoadingInterface.SimpleLoadingListener() {

            @Override
            public void onNoDataClick() {
                topicList.reloadFeedList(null);
            }

            @Override
            public void onNoNetClick() {
                topicList.reloadFeedList(null);
            }

            @Override
            public void onLoadError() {
                topicList.reloadFeedList(null);
            }
        });
        topicList.startLoadData();
        return root;

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        position = getArguments().getInt("position");
    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean needsImmersivePadding() {
        return false;
    }

    @Override
    public HashMap<String, String> getStartLoadParams() {
        HashMap<String, String> params = new HashMap<>();
        // Page 1 sends times=2 through this map, and requestData sends null params on every other
        // page.
        params.put("times", "2");
        return params;
    }

    @Override
    public HashMap<String, String> getLoadNewParams() {
        return null;
    }

    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return null;
    }

    @Override
    public void requestData(final BaseFeedList.RequestType type, HashMap<String, String> params) {

        CustomHashUrlRequest request;
        // Both pages call the same endpoint; page 1 adds the start-load params and the other pages
        // send none.
        if (position == 1) {
            request = new CustomHashUrlRequest("xz/subject/navigation", getStartLoadParams());
        } else {
            request = new CustomHashUrlRequest("xz/subject/navigation", null);
        }

        request.execute(new SuccessListener() {

            @Override
            public void onSuccess(Object o) {
                JSONObject response = (JSONObject) o;

                response.toString();
                List<TopicGuideCardInfo> models = new ArrayList<>();

                if (response != null && response.optJSONArray("data") != null) {
                    try {
                        // position is also the index into data: page 1 reads data[1] and page 0
                        // reads data[0]. A missing or non-array element throws JSONException,
                        // which is reported as a data error below.
                        JSONArray data = response.optJSONArray("data").getJSONArray(position);
                        if (data == null) {
                            topicList.onLoadDataError(type, NetError.dataErrorDesc);
                        } else {
                            models = CardParser.parseCards(data);
                            topicList.onLoadDataOK(type, models);

                            if (position == 1) {
                                // Only page 1 keeps the count, because only its header shows it.
                                topicCount = models.size();
                            }

                            // Each followed card adds one to the activity's initialPosition, and
                            // the button is updated from the total; for example, a value of 0 with
                            // three followed cards becomes 3.
                            if (activity instanceof TopicGuideActivity) {

                                for (TopicGuideCardInfo model : models) {
                                    if (model.followed) {
                                        ((TopicGuideActivity) activity).initialPosition++;
                                    }
                                }

                                ((TopicGuideActivity) activity).actionButton.updateState(((TopicGuideActivity) activity).initialPosition);
                            }

                            if (position != 1) {
                                titleView = new TopicGuideTitleView(activity);
                                // Header for pages other than 1; its jump link is wired further
                                // down.
                                topicList.setHeader(titleView);
                                topicList.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                        // Any scroll dismisses the bubble, and that dismissal also
                                        // runs the listener that stores isPushShowGuide as true.
                                        if (tipBubble != null && tipBubble.isShowing()) {
                                            tipBubble.dismiss();
                                        }
                                    }
                                });

                                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // getChildAt counts laid-out children, so index 1 is the
                                        // second one, below the header while the list has not
                                        // scrolled.
                                        View child = topicList.getRecyclerView().getChildAt(1);

                                        // Unboxing assumes a non-null Boolean is stored.
                                        boolean userGuidance = (Boolean) ManagerProvider.getPrimaryManager().isPushShowGuide.value;

                                        // The bubble shows only while isPushShowGuide is false, and any
                                        // dismissal sets it to true, so it appears at most once.
                                        if (child != null && child instanceof CardTopicGuideView && !userGuidance) {
                                            // The tip shows only when that card's follow button is
                                            // in the followed state and the card's isPushed flag
                                            // is false.
                                            if (((CardTopicGuideView) child).userGuideFollowButton.isFollowed() && !((CardTopicGuideView) child).isPushed) {
                                                // The bubble is anchored on the card's imNoticeIcon
                                                // with 10dp corners and an offset of -10; its text
                                                // comes from a numeric resource id.
                                                BubbleDialog dialog = new BubbleDialog(activity, getResources().getString(2131624099)).setAnchorView(((CardTopicGuideView) child).imNoticeIcon).setCornerRadius(ScreenUtils.dpToPx(10.0F)).setOffset(-10);

                                                dialog.position = BubbleDialog.Position.BOTTOM;
                                                tipBubble = dialog.build();

                                                tipBubble.showBubble();
                                                // The listener is attached right after showBubble,
                                                // so every later dismissal of this bubble stores the
                                                // flag.
                                                tipBubble.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        ManagerProvider.getPrimaryManager().isPushShowGuide.set(true).commitChanges();
                                                    }
                                                });
                                                // Until this runs, the check repeats on every layout
                                                // pass; removing the listener stops a second bubble
                                                // from being built.
                                                topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    }
                                };
                                topicList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                                titleView.tvJumpToDefault.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (activity instanceof TopicGuideActivity) {
                                            // Sends an action with code 4097 and
                                            // select_tab_position 1 to the inherited
                                            // actionListener, then moves the pager to item 1.
                                            ItemState action = new ItemState();
                                            action.position = 4097;
                                            Bundle args = new Bundle();
                                            args.putInt("select_tab_position", 1);
                                            action.extras = args;
                                            actionListener.onItemAction(TopicGuideFragment.this, action);
                                            ((TopicGuideActivity) activity).viewPager.setCurrentItem(1);
                                            // Closing the tip here also stores isPushShowGuide
                                            // through its dismiss listener.
                                            if (tipBubble != null && tipBubble.isShowing()) {
                                                tipBubble.dismiss();
                                            }
                                        }
                                    }
                                });
                            } else {
                                // Page 1's header is a centred, bold, 18sp text built from
                                // topicCount, which this same load has just set.
                                TextView activeTips = new TextView(activity);
                                activeTips.setGravity(Gravity.CENTER_HORIZONTAL);
                                activeTips.setText("已为你选择" + topicCount + "个主题");
                                activeTips.setTextColor(ResourceUtil.getColor2(R.color.ds));
                                activeTips.setTextSize(18.0F);
                                activeTips.setTypeface(Typeface.DEFAULT_BOLD);
                                topicList.setHeader(activeTips);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure shows up in the list as a data error, with the same
                        // description used for other bad data.
                        topicList.onLoadDataError(type, NetError.dataErrorDesc);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Network failures pass the error's own description to the list.
                topicList.onLoadDataError(type, error.getErrorDesc());
            }
        });
    }
}
