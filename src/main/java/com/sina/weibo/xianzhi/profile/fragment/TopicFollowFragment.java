/*
 * Shows the topics the user follows as a paged, pull-to-reload list of cards. BaseFeedList drives
 * loading: it calls back here for request parameters, then calls requestData, which sends
 * UserSubjectFollowRequest and returns parsed cards or an error to the list. The sinceId field
 * ties the two steps together: the param builders send it, and each successful response replaces
 * it. A one-time guide dialog is shown on first view. Removals posted on the EventBus delete items
 * from the list while the view exists.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserSubjectFollowRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.model.FlagCountPair;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.adapter.ProfileCardAdapter;
import com.sina.weibo.xianzhi.profile.view.SubjectFollowList;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题关注页面
 */
public final class TopicFollowFragment extends ProfileBaseActivity implements BaseFeedList.Callbacks
{
    private GeneralTitleView titleView;

    private SubjectFollowList followList;
    private SwipeRecyclerView recyclerView;
    private ProfileCardAdapter adapter;

    /**
     * Paging cursor: "" asks for the first page, a server value asks for the page after it, and
     * "-1" means no page follows.
     */
    private String sinceId = "";

    public static TopicFollowFragment newInstance()
    {
        return new TopicFollowFragment();
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
    }
    
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.cu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // Show the guide dialog only once
        Boolean used = (Boolean) ManagerProvider.getPrimaryManager().isFollowBtnShowGuide.value;
        // The flag is set to true right after show() rather than on dismiss, so the guide appears
        // at most once even if the screen closes while it is open.
        if (!used)
        {
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.cd, null);
            final CommonDialog dialog = CommonDialog.create(activity, dialogLayout);
            // With cancel disabled, back presses and outside touches do nothing, and only the
            // click handler below closes the dialog.
            dialog.setCancelable(false);
            dialogLayout.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
            
            ManagerProvider.getPrimaryManager().isFollowBtnShowGuide.set(true).commitChanges();
        }
        
        titleView = (GeneralTitleView) view.findViewById(R.id.n9);

        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((MainTabActivity)activity).popFragment(TopicFollowFragment.this);
            }
        });
        titleView.setTitleRightText("");

        followList = (SubjectFollowList) view.findViewById(R.id.d1);
        recyclerView = followList.getRecyclerView();

        adapter = new ProfileCardAdapter(activity);

        BaseFeedList baseFeedList = followList.setAdapter(adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the list width and
        // takes only the height it needs.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        // setCallbacks(this) is what routes parameter building and requestData to this fragment.
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true)
                .setPullToReloadMode(true)
                .setLoadingView(PageStyle.PageDefault)
                .setCallbacks(this);

        followList.getLoadingView()
                .setNoDataInfo("还没有关注主题", "去发现页看看")
                .setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
                    @Override
                    public void onLoadError()
                    {
                        // All three retry paths restart from scratch with reloadFeedList(null), so
                        // a retry also resets the cursor through the parameter callbacks.
                        followList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoDataClick()
                    {
                        followList.reloadFeedList(null);
                    }

                    @Override
                    public void onNoNetClick()
                    {
                        followList.reloadFeedList(null);
                    }

                    @Override
                    public void onStateChanged(LoadType newType)
                    {
                        super.onStateChanged(newType);

                        // When a load ends in the empty state, this sends an item action with
                        // position 4097 and select_tab_position 1 to the action listener; other
                        // states only run the default handling.
                        if (newType == LoadType.NoData)
                        {
                            ItemState itemState = new ItemState();
                            itemState.position = 4097;
                            
                            Bundle bundle = new Bundle();
                            bundle.putInt("select_tab_position", 1);
                            itemState.extras = bundle;
                            
                            actionListener.onItemAction(TopicFollowFragment.this, itemState);
                        }
                    }
                });
        
        // Loading starts only after the callbacks are set, because it leads straight to
        // getStartLoadParams and requestData.
        followList.startLoadData();
        
        // This registration is undone in onDestroyView(). Without the unregister, the bus would keep a
        // reference to this fragment and keep delivering events to a dead view.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void refreshData()
    {

    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onDeleteFollowItem(FlagCountPair flagCountPair)
    {
        // Only events with flag false are handled, and their count is taken as the adapter
        // position to remove.
        if (!flagCountPair.flag)
        {
            int pos = flagCountPair.count;
            // Rejects stale or wrong positions, e.g. with 5 items only 0 through 4 are removed,
            // and 5 or -1 is ignored.
            if (pos >= 0 && pos < recyclerView.getTotalItemCount())
            {
                recyclerView.getAdapter().removeItem(pos);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public final HashMap<String, String> getStartLoadParams()
    {
        // A fresh load clears the cursor so the request fetches the first page again, whatever was
        // loaded before.
        sinceId = "";

        return buildParams();
    }

    @Override
    public final HashMap<String, String> getLoadNewParams()
    {
        sinceId = "";

        return buildParams();
    }

    @Override
    public final HashMap<String, String> getLoadMoreParams()
    {
        // Keeps the cursor from the last successful response, e.g. since_id "123" makes this
        // request ask for the page after 123.
        return buildParams();
    }
    
    private HashMap<String, String> buildParams()
    {
        HashMap<String, String> params = new HashMap<>();

        params.put("since_id", sinceId);

        return params;
    }

    @Override
    public final void requestData(final BaseFeedList.RequestType type, HashMap<String, String> params)
    {
        new UserSubjectFollowRequest(params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response)
            {
                // Assumes the request delivers a JSONObject; any other type throws
                // ClassCastException inside the callback.
                JSONObject resObj = (JSONObject) response;

                resObj.toString();
                
                JSONObject dataObj = resObj.optJSONObject("data");
                if (dataObj == null)
                {
                    followList.onLoadDataError(type, NetError.dataErrorDesc);
                }
                else
                {
                    // optString returns "" when since_id is absent, so the next load-more sends
                    // the same empty cursor as a fresh load and load-more stays enabled.
                    sinceId = dataObj.optString("since_id");

                    // "-1" marks the last page
                    if (TextUtils.equals(sinceId, "-1"))
                        followList.setCanLoadMore(false);
                    else
                        followList.setCanLoadMore(true);

                    JSONArray rawList = dataObj.optJSONArray("cardlist");
                    if (rawList == null)
                        followList.onLoadDataError(type, NetError.dataErrorDesc);
                    else
                    {
                        List cardList = new ArrayList<>();
                        int len = rawList.length();
                        if (len > 0)
                        {
                            for (int n = 0; n < len; n++)
                            {
                                // Null or non-object entries are skipped, so one bad entry drops
                                // only that card and not the whole page.
                                JSONObject cardObj = rawList.optJSONObject(n);
                                if (cardObj == null)
                                    continue;

                                cardList.add(TopicCardInfo.fromJson(cardObj, 15));
                            }
                        }

                        // An empty cardlist array still reports success with an empty list; only a
                        // missing data or cardlist field is treated as an error.
                        followList.onLoadDataOK(type, cardList);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error)
            {
                // The request type is passed on with the error text so the list can tell whether a
                // first load, a refresh or a load-more failed.
                followList.onLoadDataError(type, error.getErrorDesc());
            }
        });
    }

    @Override
    public final void onReset()
    {

    }
}
