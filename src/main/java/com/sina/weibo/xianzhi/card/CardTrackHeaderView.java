/*
 * Shows a horizontal, snapping list of the user's topics from the bound header info, plus an add
 * button that first asks the server whether a new topic may be created. The constructor inflates
 * the layout, initLayout wires the list's layout manager, snap helper and adapter, and updateView
 * hands the topic list to the adapter. The add path sends a request and then either opens the
 * topic type screen on the current activity or shows the server's message as a toast.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.discover.DiscoverSnapHelper;
import com.sina.weibo.xianzhi.mainfeed.track.TopicCreatedAdapter;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.model.TopicMineInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicTrackHeaderInfo;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.topic.activity.TopicTypeActivity;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.List;

import org.json.JSONObject;

/**
 * @desc 轨迹头部可关注话题列表
 */
public class CardTrackHeaderView extends BaseCardView<TopicTrackHeaderInfo> {

    private static final String TAG = CardTrackHeaderView.class.getSimpleName();
	private RecyclerView.LayoutManager bigLayoutManager;
	private TopicCreatedAdapter topicAdatper;
	private SwipeRecyclerView recyclerView;
	private DiscoverSnapHelper snapHelper;
    private ImageView ivHeaderAddTopic;

    public CardTrackHeaderView(Context context) {
        this(context,null);
    }

    /**
     * Stores the context and inflates the layout into this view, then stacks its children
     * vertically.
     */
    public CardTrackHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.bn, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void initLayout() {
        recyclerView =  (SwipeRecyclerView) findViewById(R.id.k8);
		topicAdatper = new TopicCreatedAdapter(context);
		bigLayoutManager = new LinearLayoutManager(context,
				LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setFocusableInTouchMode(false);
		snapHelper = new DiscoverSnapHelper(context);
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setLayoutManager(bigLayoutManager);
		recyclerView.setAdapter(topicAdatper);
        ivHeaderAddTopic = (ImageView) findViewById(R.id.fz);
        ivHeaderAddTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIfJumpToTemplate();
            }
        });
    }

    /**
     * On success, the "msg" field of the response's data object decides the path: optString
     * returns an empty string when the key is missing, so both a missing and an empty msg open the
     * type screen, while any text is shown as a toast. A response with no data object does
     * nothing.
     */
    public static void checkIfJumpToTemplate() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(0, "xz/user/subject_getcontributenum", null);
        jsonObjectRequest.execute(new SuccessListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject data = ((JSONObject) o).optJSONObject("data");
                if (data != null) {
                    String msg = data.optString("msg");
                    if (TextUtils.isEmpty(msg)) {
                        jumpToTypeTemplate();
                    } else {
                        CustomToast.showTextToast(AppContext.application, msg);
                    }
                }
            }
        }, null);
    }

    /**
     * Starts the topic type screen with the entry animation from whichever activity the
     * application reports as current, and does nothing when none is current.
     */
    private static void jumpToTypeTemplate() {
        Activity currentActivity = XianzhiApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, TopicTypeActivity.class);
            ActivityUtils.startActivityWithInAnim(currentActivity, intent);
        }
    }

	/**
	 * A null topic list leaves the adapter's previous items on screen; otherwise the whole list is
	 * replaced and every row is redrawn.
	 */
	@Override
	protected void updateView(CardData data) {
		List<TopicMineInfo> items = cardInfo.topicList;
		if(items == null){
			return;
		}
		topicAdatper.setItems(items);
		topicAdatper.notifyDataSetChanged();
	}

}
