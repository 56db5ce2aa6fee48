/*
 * Lists subject cards fetched page by page through UserSubjectOwnRequest, and gates entry to
 * TopicTypeActivity on counts from the response's contribute object. onViewCreated builds the
 * title bar, adapter and loading view, then starts the first load. The feed list then calls the
 * get*Params methods and requestData, whose response parses cards and updates sinceId, totalTimes
 * and lastTimes. The click and state handlers read those fields to choose between a toast and
 * opening TopicTypeActivity. An EventBus event removes one row and republishes the remaining
 * items.
 */
package com.sina.weibo.xianzhi.profile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserSubjectOwnRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.model.IntValueHolder;
import com.sina.weibo.xianzhi.profile.ProfileBaseActivity;
import com.sina.weibo.xianzhi.profile.adapter.ProfileCardAdapter;
import com.sina.weibo.xianzhi.profile.view.SubjectFollowList;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadType;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicTypeActivity;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SubjectFollowFragment extends ProfileBaseActivity implements BaseFeedList.Callbacks{
    private GeneralTitleView titleView;
    private SwipeRecyclerView recyclerView;
    public SubjectFollowList followList;
    
    private ProfileCardAdapter adapter;
    /**
     * Both stay -1 until a response carries a contribute object; while lastTimes is -1, the
     * title-right and no-data handlers do nothing.
     */
    private int totalTimes = -1, lastTimes = -1;

    public static BaseFragment newInstance() {
        return new SubjectFollowFragment();
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Registration here is paired with unregistration in onDestroy. EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.cu, viewGroup, false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFollowItem(IntValueHolder value) {
        // Only an index inside the current item count is removed; negative or out-of-range values
        // are ignored. The list is then republished as a start load, using a new ArrayList copy of
        // the remaining adapter items rather than the adapter's own list.
        if (value.value >= 0 && value.value < this.recyclerView.getTotalItemCount()) {
            this.recyclerView.getAdapter().removeItem(value.value);
            this.followList.onLoadDataOK(BaseFeedList.RequestType.TYPE_START_LOAD, new ArrayList(this.recyclerView.getAdapter().mItems));
        }
    }
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        
        this.titleView = (GeneralTitleView) view.findViewById(R.id.n9);
        this.titleView.setTitleName(this.activity.getString(R.string.fa));
        // The back handler casts the host activity to MainTabActivity, so this screen must be
        // hosted there or the click throws ClassCastException.
        this.titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((MainTabActivity) SubjectFollowFragment.this.activity).popFragment(SubjectFollowFragment.this);
            }
        });
        this.titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            	// When lastTimes is 0, a failure toast is built from the c4 format string and
            	// totalTimes; for example, totalTimes 5 formats 5 into it. Any value other than -1
            	// or 0 opens TopicTypeActivity.
            	switch (SubjectFollowFragment.this.lastTimes) {
	            	case -1:
	            		// do nothing
	            		break;
	            	case 0:
	            		String str = String.format(SubjectFollowFragment.this.getString(R.string.c4), SubjectFollowFragment.this.totalTimes);
	            		CustomToast.showFailedToastAlt(activity, str);
	            		break;
	            	default:
	            		Intent intent = new Intent(SubjectFollowFragment.this.activity, TopicTypeActivity.class);
	                    ActivityUtils.startActivityWithInAnim(SubjectFollowFragment.this.activity, intent);
	                    break;
            	}
            }
        });
        
        this.followList = (SubjectFollowList) view.findViewById(R.id.d1);
        this.recyclerView = this.followList.getRecyclerView();
        // The byte overload puts the adapter in topic mode, so rows are ItemTopicListView.
        this.adapter = new ProfileCardAdapter(activity, (byte) 0);
        BaseFeedList baseFeedList = this.followList.setAdapter(this.adapter);
        CommonLoadMoreView loadMoreView = new CommonLoadMoreView(this.activity);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the load-more footer.
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        baseFeedList.setLoadMoreView(loadMoreView)
                .setCanLoadMore(true).setPullToReloadMode(true).setLoadingView(PageStyle.PageDefault).setCallbacks(this);
        final LoadingInterface loadingView = this.followList.getLoadingView();
        loadingView.setNoDataInfo("\u8fd8\u6ca1\u6709\u521b\u5efa\u8fc7\u4e3b\u9898", "\u521b\u5efa\u4e00\u4e2a\u8bd5\u8bd5");
        // All three tap handlers retry the same way, through reloadFeedList(null).
        loadingView.setLoadingListener(new LoadingInterface.SimpleLoadingListener(){
			@Override
			public void onLoadError() {
				SubjectFollowFragment.this.followList.reloadFeedList(null);
			}

			@Override
			public void onNoNetClick() {
				SubjectFollowFragment.this.followList.reloadFeedList(null);
			}
			
			@Override
			public void onNoDataClick() {
				SubjectFollowFragment.this.followList.reloadFeedList(null);
			}

			@Override
			public void onStateChanged(LoadType loadType) {
				super.onStateChanged(loadType);
				// Reaching NoData runs the same lastTimes check as the title-right button. An
				// empty list can therefore open TopicTypeActivity by itself when lastTimes is
				// neither -1 nor 0.
				if (loadType == LoadType.NoData) {
		        	switch (SubjectFollowFragment.this.lastTimes) {
		            	case -1:
		            		// do nothing
		            		break;
		            	case 0:
		            		String str = String.format(SubjectFollowFragment.this.getString(R.string.c4), SubjectFollowFragment.this.totalTimes);
		            		CustomToast.showFailedToastAlt(activity, str);
		            		break;
		            	default:
		            		Intent intent = new Intent(SubjectFollowFragment.this.activity, TopicTypeActivity.class);
		                    ActivityUtils.startActivityWithInAnim(SubjectFollowFragment.this.activity, intent);
		                    break;
		        	}
				}
			}
        });
        // Runs only after the callbacks and loading listener are attached, so the first request
        // goes through them.
        this.followList.startLoadData();
    }
    @Override
    public void refreshData() {
    	
    }
    @Override
    public final void onReset() {
    	
    }
    
    /**
     * Paging cursor sent as since_id. Start and load-new clear it; load-more reuses the value from
     * the last response.
     */
    private String sinceId = "";
    @Override
    public HashMap<String, String> getStartLoadParams() {
        this.sinceId = "";
        return this.buildRequestParams();
    }
    @Override
    public HashMap<String, String> getLoadNewParams() {
        this.sinceId = "";
        return this.buildRequestParams();
    }
    @Override
    public HashMap<String, String> getLoadMoreParams() {
        return this.buildRequestParams();
    }
    
    /**
     * All three param builders share this map, so the only difference between them is whether
     * sinceId was cleared first.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("since_id", this.sinceId);
        return hashMap;
    }
	@Override
	public void requestData(BaseFeedList.RequestType type, HashMap<String, String> params) {
		new UserSubjectOwnRequest(params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                jsonObject.toString();
                JSONObject optJSONObject = jsonObject.optJSONObject("data");
                // A response without a data object is reported as a data error and leaves sinceId
                // and the counts untouched.
                if (optJSONObject == null) {
                    followList.onLoadDataError(type, NetError.dataErrorDesc);
                    return;
                }
                // optString gives an empty string when since_id is absent, which keeps load-more
                // enabled; only the exact value "-1" turns it off.
                sinceId = optJSONObject.optString("since_id");
                if (TextUtils.equals(sinceId, "-1")) {
                	followList.setCanLoadMore(false);
                } else {
                	followList.setCanLoadMore(true);
                }
                
                JSONObject object2 = optJSONObject.optJSONObject("contribute");
                // optInt yields 0 for a missing key. A contribute object without last_times
                // therefore sets lastTimes to 0 and sends later clicks to the toast.
                if (object2 != null) {
                	totalTimes = object2.optInt("total_times");
                	lastTimes = object2.optInt("last_times");
                }
                
                JSONArray optJSONArray = optJSONObject.optJSONArray("cardlist");
                // sinceId and the counts are already updated here, so a response missing cardlist
                // still changes them before the error is reported.
                if (optJSONArray == null) {
                    followList.onLoadDataError(type, NetError.dataErrorDesc);
                    return;
                }
                ArrayList<BaseCardInfo> arrayList = new ArrayList<>();
                if (optJSONArray.length() > 0) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        JSONObject jSONObject = optJSONArray.optJSONObject(i);
                        // Null entries in cardlist are skipped; an empty array passes an empty
                        // list to onLoadDataOK.
                        if (jSONObject != null) {
                            arrayList.add(TopicCardInfo.fromJson(jSONObject, 15));
                        }
                    }
                }
                followList.onLoadDataOK(type, arrayList);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // The same request type is passed back on failure, as on the success path.
                followList.onLoadDataError(type, error.getErrorDesc());
            }
        });
	}
}
