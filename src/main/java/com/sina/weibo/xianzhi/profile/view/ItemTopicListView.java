/*
 * Renders a topic row the user can delete: it binds a TopicCardInfo's title, follower count, push
 * toggle and cover, and opens TopicDetailActivity on tap. The more button opens a FollowPopup
 * labelled with R.string.cw, and the popup calls back into changeFollowStatus. That method asks
 * for confirmation in a CommonDialog when the context is an Activity and otherwise deletes at
 * once. deleteTopicRequest sends the card's mid and cardid. On status 1 it posts an IntValueHolder
 * with the row's position on the EventBus; on status 0 it shows the server message.
 */
package com.sina.weibo.xianzhi.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserSubjectDeleteRequest;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.model.IntValueHolder;
import com.sina.weibo.xianzhi.pushview.view.PushAlertWithText;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetResult;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.view.widget.FollowPopup;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 话题列表项，可删除话题
 */
public class ItemTopicListView extends BaseCardView<TopicCardInfo> implements FollowPopup.PopupActionListener {

    private static final String TAG = ItemTopicListView.class.getSimpleName();
    //封面
    private ImageView ivCover;
    //标题
    private TextView tvSubjectTitle;
    //关注人数文字
    private TextView tvUpdateTime;
    //关注人数
    private TextView tvFollowNum;
    //更多
    private ImageView ivMore;

    private FollowPopup popupWindow;
    private PushAlertWithText pushAlertWithNoText;
    private Context context;

    public ItemTopicListView(Context context) {
        super(context);
        this.context = context;
        // One popup per row, reporting its action to this view's changeFollowStatus.
        popupWindow = new FollowPopup(context);
        popupWindow.listener = this;
        View.inflate(getContext(), R.layout.dd, this);
    }

    @Override
    protected void initLayout() {
        ivCover = findViewById(R.id.ek);
        tvSubjectTitle = findViewById(R.id.sm);
        tvUpdateTime = findViewById(R.id.t6);
        tvFollowNum = findViewById(R.id.q8);
        ivMore = findViewById(R.id.f7);
        pushAlertWithNoText = findViewById(R.id.k2);

        ivMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup always gets false as the followed state, together with the R.string.cw
                // label.
                popupWindow.show(v, false, ResourceUtil.getString2(R.string.cw));
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicDetailActivity.class);
                intent.putExtra("cardid", cardInfo.cardId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * pos is fixed when the request is sent, so the posted IntValueHolder names the position
     * chosen at confirmation even if the row is rebound before the reply.
     */
    private void deleteTopicRequest(final int pos) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("mid", cardInfo.mid);
        params.put("cardid", cardInfo.cardId);

        final UserSubjectDeleteRequest favoriteRequest = new UserSubjectDeleteRequest(params);

        final SuccessListener successListener = new SuccessListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                json.toString();
                NetResult result = new NetResult(json);

                // Status 0 shows a toast only when the message is non-empty, status 1 posts the
                // deleted position, and any other status only re-enables the row.
                switch (result.status) {
                    case 0: // 失败
                        if (!TextUtils.isEmpty(result.message)) {
                            // The toast uses the application context, so it does not depend on
                            // this row's context.
                            CustomToast.showFailedToast(AppContext.application, result.message);
                        }
                        break;
                    case 1: // 删除成功
                        EventBus.getDefault().post(new IntValueHolder(pos));
                        break;
                    default:
                        break;
                }
                setEnabled(true);
            }
        };
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // The row is re-enabled first, then the server message from error.mResult is shown
                // when there is one.
                setEnabled(true);
                if (error != null && error.mResult != null) {
                    if (!TextUtils.isEmpty(error.mResult.message)) {
                        CustomToast.showFailedToast(AppContext.application, error.mResult.message);
                    }

                    error.mResult.toString();
                }
            }
        };
        favoriteRequest.execute(TAG, successListener, errorListener);
    }


    @Override
    protected void updateView(CardData data) {
        tvSubjectTitle.setText(cardInfo.title);
        // For example, a followCount of 12 shows as "12人关注".
        tvUpdateTime.setText(cardInfo.followCount + "人关注");
        pushAlertWithNoText.initPushState(cardInfo.pushText, cardInfo.pushNotice, cardInfo.cardId);
        pushAlertWithNoText.setOnPushStateChangedListener(new PushAlertWithText.PushStateListener() {
            @Override
            public void onStateChanged(boolean isPushing) {
                // Writing the state back keeps pushNotice current for the next initPushState on
                // rebind.
                cardInfo.pushNotice = isPushing;
            }
        });
        ImageManager.getInstance().loadWithListener(context, cardInfo.thumbUrl,
                ivCover, ImageConfig.getInstance().getDefaultOptions());
    }

    /**
     * Built lazily on the first changeFollowStatus call and reused for every later call on this
     * row.
     */
    private CommonDialog commonDialog;

    @Override
    public void changeFollowStatus() {
        // A dialog is built only for an Activity context; with any other context commonDialog
        // stays null and the delete runs without confirmation.
        if (commonDialog == null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) this.context;
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.c_, null);
                commonDialog = CommonDialog.create(activity, dialogView);
                // Not cancelable, so only the two buttons close it.
                commonDialog.setCancelable(false);

                View tvYes = dialogView.findViewById(R.id.pj);

                tvYes.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is read at click time, so a reused dialog deletes whatever
                        // position the row holds then.
                        deleteTopicRequest(position);
                        commonDialog.dismiss();
                    }
                });
                View tvNo = dialogView.findViewById(R.id.oc);
                tvNo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                });
            }
        }
        // The reused dialog is shown again on each call.
        if (commonDialog != null) {
            commonDialog.show();
        } else {
            deleteTopicRequest(position);
        }
    }
}
