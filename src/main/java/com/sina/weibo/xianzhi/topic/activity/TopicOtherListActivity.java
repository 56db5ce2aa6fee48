/*
 * Shows a paged list of topics for one user. The intent's topic_other_type picks the title, the
 * empty-state text and which request class fetches the data: 4113 uses the own request and 4114
 * the follow request. BaseFeedList drives loading by calling back for parameters and then
 * requestData. The sinceId field is the paging cursor shared between those callbacks and the
 * response handler. It is cleared for a first load or refresh, replaced by each response, and the
 * value "-1" turns load-more off. Pending requests are cancelled by TAG on reset and on stop.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.FriendshipSubjectFollowRequest;
import com.sina.weibo.xianzhi.api.FriendshipSubjectOwnRequest;
import com.sina.weibo.xianzhi.base.BaseFeedList;
import com.sina.weibo.xianzhi.discover.adapter.TopicListAdapter;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.view.CommonLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicOtherListActivity extends BaseActivity implements BaseFeedList.Callbacks {
	private static final String TAG = TopicOtherListActivity.class.getSimpleName();
	
	MainFeedList feedList;
	private TopicListAdapter adapter;
	private int topicType;
	private GeneralTitleView titleView;
	
	private String sinceId = "";
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ak);
		// -1 when the extra is absent, which matches neither case below.
		topicType = getIntent().getIntExtra(
				"topic_other_type", -1);
		userId = getIntent().getStringExtra("topic_other_user");
		adapter = new TopicListAdapter(this,topicType);

		feedList = (MainFeedList) findViewById(R.id.nv);
		titleView = (GeneralTitleView) findViewById(R.id.nw);
		// Default empty-state text; only 4114 replaces it.
		String desc = ResourceUtil.getString2(R.string.i_);
		
		switch (topicType){
			// own topics
			case 4113:
				titleView.setTitleName(ResourceUtil.getString2(R.string.b0));
				break;
			// followed topics
			case 4114:
				titleView.setTitleName(ResourceUtil.getString2(R.string.i5));
				desc = ResourceUtil.getString2(R.string.ia);
				break;
		}

		// setAdapter returns the BaseFeedList that the chained configuration below is applied to.
		BaseFeedList baseFeedList = feedList.setAdapter(adapter);
		CommonLoadMoreView loadMoreView = new CommonLoadMoreView(activity);
		loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));
		baseFeedList.setLoadMoreView(loadMoreView)
				.setCanLoadMore(true)
				.setPullToReloadMode(true)
				.setLoadingView(PageStyle.PageDefault)
				.setCallbacks(this);
		
		// Tapping the no-data, no-network or error state reloads the list with null.
		feedList.getLoadingView().setNoDataInfo(desc, null)
				.setLoadingListener(new LoadingInterface.SimpleLoadingListener() {
					@Override
					public void onNoDataClick() {
						feedList.reloadFeedList(null);
					}
					
					@Override
					public void onNoNetClick() {
						feedList.reloadFeedList(null);
					}
					
					@Override
					public void onLoadError() {
						feedList.reloadFeedList(null);
					}
				});
		feedList.startLoadData();
	}
	
	
	@Override
	public final HashMap<String, String> getStartLoadParams() {
		// Clearing the cursor makes the request fetch the first page; getLoadMoreParams keeps it,
		// so it continues from the last response.
		sinceId = "";
		return buildParams();
	}

	@Override
	public final HashMap<String, String> getLoadNewParams() {
		sinceId = "";
		return buildParams();
	}

	@Override
	public final HashMap<String, String> getLoadMoreParams() {
		return buildParams();
	}
	
	private HashMap<String,String> buildParams(){
		HashMap<String, String> params = new HashMap<String, String>();
		// String.valueOf turns a missing user id into the text "null".
		params.put("user_id",String.valueOf(userId));
		params.put("since_id", sinceId);
		return params;
	}
	
	@Override
	public final void requestData(final BaseFeedList.RequestType requestType, HashMap<String, String> params) {
		JsonObjectRequest request = null;
		switch (topicType){
			case 4113:
				request = new FriendshipSubjectOwnRequest(params);
				break;
			case 4114:
				request = new FriendshipSubjectFollowRequest(params);
				break;
		}
		request.execute(new SuccessListener() {
			@Override
			public void onSuccess(Object response) {
				JSONObject jsonObject = (JSONObject) response;
				// A null response returns without calling feedList.
				if (jsonObject == null) {
					return;
				}
				JSONObject data = jsonObject.optJSONObject("data");
				if (data == null) {
					feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
					return;
				}
				// The cursor is stored before the cardlist check, so a response without cards
				// still moves it. optString yields "" when since_id is missing, which leaves
				// load-more on and sends the same empty cursor as a first load.
				sinceId = data.optString("since_id");
				if (TextUtils.equals(sinceId,"-1")) {
					feedList.setCanLoadMore(false);
				} else {
					feedList.setCanLoadMore(true);
				}

				JSONArray cardlist = data.optJSONArray("cardlist");
				if (cardlist == null) {
					feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
					return;
				}
				List<BaseCardInfo> list = new ArrayList<BaseCardInfo>();
				if (cardlist.length() > 0) {
					for (int i = 0; i < cardlist.length(); i++) {
						JSONObject cardObject = cardlist.optJSONObject(i);
						// Entries that are not JSON objects are skipped, so the list can be
						// shorter than cardlist.
						if (cardObject != null) {
							list.add(TopicCardInfo.fromJson(cardObject,15));
						}
					}
				}
				feedList.getLoadingView().setPadding(0, 0, 0, 0);
				feedList.onLoadDataOK(requestType, list);
			}
		}, new ErrorListener() {
			@Override
			public void onError(NetError error) {
				// Shows the server message as a toast, when one is present, and reports the error to feedList.
				if (error != null && error.mResult != null) {
					if (!TextUtils.isEmpty(error.mResult.message)) {
						CustomToast.showFailedToast(AppContext.application, error.mResult.message.toString());
					}
				}
				// The list always gets the generic data-error text, whatever the server message
				// was.
				feedList.onLoadDataError(requestType, NetError.dataErrorDesc);
			}
		});
	}
	
	@Override
	public final void onReset() {
		// Cancels the requests registered under this activity's TAG.
		RequestManager.getInstance().cancelAll(TAG);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		RequestManager.getInstance().cancelAll(TAG);
	}
}
