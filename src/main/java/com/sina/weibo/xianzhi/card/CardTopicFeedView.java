/*
 * Binds a topic card: it fills the avatar, title and update text from the bound TopicCardInfo, and
 * wires a follow button, a tap-to-open detail screen and a "more" popup offering follow and push
 * toggling. Follow and push state live in cardInfo, which the follow listeners, the push requester
 * callback and the popup all read and write, so the popup built at click time reflects the latest
 * state. Every follow-state change ends in exactly one FeedSyncEvent on the default EventBus.
 * updateView relies on the views and push requester that initLayout creates.
 */
package com.sina.weibo.xianzhi.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.pushview.PushNoticeView;
import com.sina.weibo.xianzhi.pushview.PushStateRequester;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.PushPermissionHelper;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.FollowButton;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;
import com.sina.weibo.xianzhi.view.widget.TopicCardPopup;
import com.sina.weibo.xianzhi.view.widget.PopupDismissListener;
import com.sina.weibo.xianzhi.view.widget.PrimaryRowClickListener;
import com.sina.weibo.xianzhi.view.widget.RepostRowClickListener;
import com.sina.weibo.xianzhi.view.widget.SecondaryRowClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 话题卡片
 */
public class CardTopicFeedView extends BaseCardView<TopicCardInfo>{

	private static final String TAG = "CardTopicFeedView";
	public static final String TOPIC_URL = "topic_url";
	/** 标题 */
	private TextView titleView;
	/** 时间 */
	private TextView timeView;
	/** 头像 */
	private ImageView avatarView;
	/** 关注    */
	public FollowButton followButton;
	/** 更多 */
	private ImageView moreView;
	/**
	 * Rebuilt on every updateView so it wraps the cardInfo bound last; the more-button listener
	 * reads this field at click time.
	 */
	private TopicCardPopup popupWindow;

	/** 话题推送管理对象 */
	private PushStateRequester subjectPushManager;

	public CardTopicFeedView(Context context) {
		super(context);
	}

	@Override
	protected void initLayout() {
		inflate(context, R.layout.bk, this);
		setPadding(0, (int) ResourceUtil.getDimension2(R.dimen.el),0,0);
		timeView = (TextView) findViewById(R.id.ot);
		titleView = (TextView) findViewById(R.id.ou);
		avatarView = (ImageView) findViewById(R.id.e1);
		followButton = (FollowButton) findViewById(R.id.ag);
		moreView = (ImageView) findViewById(R.id.e2);
		// The callback writes the push state reported by the requester back into cardInfo, where
		// the popup reads it when picking its third-row label and arrow.
		subjectPushManager = new PushStateRequester(context);
		subjectPushManager.callback = new PushStateRequester.StateCallback() {
			@Override
			public void onStateChanged(boolean pushNotice) {
				cardInfo.pushNotice = pushNotice;
			}
		};
		// cardInfo is read when the tap happens, so the detail screen gets the id of whichever
		// topic was bound last, passed under the "cardid" extra.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				intent.putExtra("cardid",cardInfo.cardId);
				context.startActivity(intent);
			}
		});
		if(pageId == 4101) { //显示更新信息，标题不再垂直居中
			timeView.setVisibility(VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			if(layoutParams != null) {
				// Changing the rule on the params object alone does not relayout the title;
				// writing the params back through setLayoutParams does.
				layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
				titleView.setLayoutParams(layoutParams);
			}
		}
	}

	/**
	 * Carries this card's follow state to EventBus subscribers: the event's userId field holds the
	 * topic card id, success holds followed and pending holds the push flag.
	 */
	protected void postFollowSyncModel(TopicCardInfo topicRecommendInfo) {
		FeedSyncEvent event = new FeedSyncEvent(pageId, FeedSyncEvent.SyncType.FOLLOW_SYNC);
		event.userId = topicRecommendInfo.cardId;
		event.success = topicRecommendInfo.followed;
		event.pending = topicRecommendInfo.pushNotice;
		EventBus.getDefault().post(event);
	}

	/**
	 * Listeners and the popup are recreated on each call so they act on the current cardInfo
	 * rather than on one bound earlier.
	 */
	@Override
	protected void updateView(CardData data) {
		//用户头像
        ImageOptions imageOptions = ImageConfig.getInstance().getDefaultOptions();
		ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl,
                avatarView, imageOptions);
        //话题标题
        titleView.setText(cardInfo.title);
        timeView.setText(cardInfo.updateInfo);
        // Follow requests are built with the "topic_follow" type and this card's id.
        followButton.setFollowManager(new FollowRequestFactory("topic_follow", cardInfo.cardId, "0"));
        // Hides the button as soon as a follow tap registers, ahead of the state-changed callback.
        followButton.setOnStateClickListener(new FollowButton.OnStateClickListener() {
			@Override
			public void onFollowed() {
				//点击后立即隐藏关注按钮
				followButton.setVisibility(View.GONE);
			}
		});
		followButton.setOnStateChangedListener(new FollowButton.OnStateChangedListener() {

			@Override
			public void onStateChanged(boolean isFollowed) {
				// cardInfo is updated before any early return below, so the popup reads the new
				// state.
				cardInfo.followed = isFollowed;
				if(isFollowed){
					//关注成功后，显示申请推送通知功能
					if (cardInfo.pushNoticePop) {
						PushPermissionHelper.checkSecondaryPrompt();
						PushNoticeView.showNotice(
								context,
								cardInfo.cardId,
								cardInfo.pushNotice);
					}

					//关注成功后，如果显示了关注引导就把关注引导取消掉。
					SwipeRecyclerView recyclerView = null;
					// Guide handling needs the card to sit directly inside a SwipeRecyclerView and
					// still be one of its children; in either failing case the sync event is
					// posted and the method returns early.
					if(getParent() instanceof SwipeRecyclerView){
                        recyclerView = (SwipeRecyclerView) getParent();
                    }
					if(recyclerView == null){
						postFollowSyncModel(cardInfo);
						return;
					}
					int index = recyclerView.indexOfChild(CardTopicFeedView.this);
					if(index < 0){
						postFollowSyncModel(cardInfo);
						return;
					}
					//大于等于0才说明找到了
					index ++;
					if(index < recyclerView.getCount()) {
						View view = recyclerView.getChildAt(index);
						if(view instanceof BaseWeiboCardView && ((BaseWeiboCardView) view).isShowingGuide()) {
							((BaseWeiboCardView) view).vsFollowBtnGuide.setVisibility(GONE);
						}
					}
				}else{
					// Unfollowing clears the push flag, matching the popup, which only shows the
					// push row for followed topics, and brings the follow button back.
					cardInfo.pushNotice = false;
					followButton.setVisibility(View.VISIBLE);
				}
				// Reached on unfollow and after the guide step; the two early returns post the
				// event themselves, so each state change sends exactly one event.
				postFollowSyncModel(cardInfo);
			}
		});

        // The primary action simulates a tap on followButton, so it goes through the same follow
        // request and state listeners; the secondary action hands the card id and current push
        // flag to the push requester.
        popupWindow = new TopicCardPopup(context, cardInfo);
		popupWindow.listener = new TopicCardPopup.ActionListener() {
			@Override
			public void onPrimaryClick() {
				followButton.performClick();
			}

			@Override
			public void onSecondaryClick() {
				if(subjectPushManager != null) {
					subjectPushManager.sendState(cardInfo.cardId, cardInfo.pushNotice);
				}
			}
		};

		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rows, labels and icons are set every time the popup opens: a followed topic gets
				// the followed-state label and a visible third row whose text and arrow follow the
				// push flag, while an unfollowed topic gets the other label and no third row.
				TopicCardPopup popup = popupWindow;
				boolean followed = cardInfo.followed;
				boolean pushNotice = cardInfo.pushNotice;
				popup.popupWindow.setOnDismissListener(new PopupDismissListener(popup));
				popup.firstRow.setOnClickListener(new PrimaryRowClickListener(popup));
				popup.secondRow.setOnClickListener(new RepostRowClickListener(popup));
				if(followed){
					popup.titleText.setText("\u53d6\u6d88\u5173\u6ce8");
					popup.iconImage.setImageResource(R.drawable.g7);
					popup.thirdRow.setVisibility(View.VISIBLE);
					if(pushNotice){
						popup.subtitleText.setText("\u5173\u95ed\u63a8\u9001");
						popup.arrowImage.setImageResource(R.drawable.h1);
					}else{
						popup.subtitleText.setText("\u5f00\u542f\u63a8\u9001");
						popup.arrowImage.setImageResource(R.drawable.hd);
					}
					popup.thirdRow.setOnClickListener(new SecondaryRowClickListener(popup));
				}else{
					popup.titleText.setText("\u5173\u6ce8");
					popup.iconImage.setImageResource(R.drawable.h0);
					popup.thirdRow.setVisibility(View.GONE);
				}
				//弹出时背景变暗
				popup.window = ((Activity) popup.context).getWindow();
				WindowManager.LayoutParams attributes = popup.window.getAttributes();
				attributes.alpha = 0.6F;
				popup.window.setAttributes(attributes);
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				//位于屏幕上半部分时向下弹出，否则向上弹出
				if(location[1] < ScreenUtils.getScreenHeight(popup.context) / 2){
					int top = location[1];
					int x = ScreenUtils.dpToPx(20.0F);
					int y = top + view.getHeight();
					popup.popupWindow.setAnimationStyle(R.style.jq);
					popup.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, x, y);
				}else{
					int top = location[1];
					// measure(0, 0) passes UNSPECIFIED specs so the content reports its natural
					// height even before the popup has been laid out.
					popup.contentView.measure(0, 0);
					int x = ScreenUtils.dpToPx(20.0F);
					int y = top - popup.contentView.getMeasuredHeight();
					popup.popupWindow.setAnimationStyle(R.style.jr);
					popup.popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, x, y);
				}
			}
		});

		// Only these four page ids show the follow button, and then only while the topic is
		// unfollowed; on any other page it stays hidden while the popup still offers follow.
		if(pageId == 4098 || pageId == 4101
				|| pageId == 4097 || pageId == 4117){
			followButton.updateState(cardInfo.followed);
			if(!cardInfo.followed){
				followButton.setVisibility(VISIBLE);
			}else{
				followButton.setVisibility(GONE);
			}
		}else{
			followButton.setVisibility(GONE);
		}
	}

	public TopicCardInfo getCardInfo() {
		return cardInfo;
	}
}
