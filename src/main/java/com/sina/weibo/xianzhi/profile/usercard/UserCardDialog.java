/*
 * Shows a user's card as a dialog. create builds it only for a BaseActivity context. The
 * constructor sizes the card, binds its views, shows placeholder bars for nickname and
 * description, and at once requests the user's info by uid. A response with a non-empty data
 * object becomes the UserCardInfo held in cardInfo, and updateView swaps the placeholders for real
 * text, avatar, gender icon, counts and a follow button backed by a FollowRequestFactory. Click
 * actions go through onClick; the ones that need user data check cardInfo, which stays null until
 * the request succeeds, and request errors leave the placeholders in place.
 */
package com.sina.weibo.xianzhi.profile.usercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.FriendshipUserInfoRequest;
import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.topic.activity.TopicOtherListActivity;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

import org.json.JSONObject;

public final class UserCardDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Set only by a successful info response; it stays null if the request fails or data is
     * missing or empty.
     */
    private UserCardInfo cardInfo;

    RoundedImageView ivAvatar;

    TextView tvNickname;

    TextView tvDescription;

    TextView tvSubjectFollowed;

    TextView tvSubjectOwn;

    TextView tvFriendsCount;

    TextView tvFollowersCount;

    /**
     * Copied from userInfo.id in updateView; the follow manager is attached only when it is
     * non-null.
     */
    Long userId;

    FollowButton followButton;

    /**
     * Used to launch pages and load the avatar; create only passes a context that is a
     * BaseActivity.
     */
    Activity activity;

    private String uid;

    private UserCardDialog(Activity activity, View contentView, String uid) {
        super(activity, contentView);

        this.activity = activity;
        this.uid = uid;

        // The cast needs contentView to carry FrameLayout params after the super call. The card
        // then fills the width less 20dp on each side, is 184dp tall and sits 20dp above the
        // bottom.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        FrameLayout.LayoutParams lpFl = (FrameLayout.LayoutParams) lp;
        lpFl.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lpFl.height = ScreenUtils.dpToPx(184);
        lpFl.bottomMargin = ScreenUtils.dpToPx(20);

        lpFl.leftMargin = ScreenUtils.dpToPx(20);
        lpFl.rightMargin = ScreenUtils.dpToPx(20);
        contentView.setLayoutParams(lpFl);

        tvNickname = (TextView) findViewById(R.id.ti);
        // Until data arrives the nickname is a fixed 90x12dp bar with a background drawable, used
        // as a placeholder; its top margin is 5dp (12 + 5 - 12).
        RelativeLayout.LayoutParams lpNickName = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(90), ScreenUtils.dpToPx(12));
        lpNickName.setMargins(ScreenUtils.dpToPx(54), ScreenUtils.dpToPx(12 + 5 - 12), 0, 0);
        tvNickname.setLayoutParams(lpNickName);
        tvNickname.setBackgroundResource(R.drawable.bl);

        ivAvatar = (RoundedImageView) findViewById(R.id.kd);
        tvDescription = (TextView) findViewById(R.id.tj);
        // The description placeholder is 223x12dp at a 29dp top margin (11 + 12 + 6); updateView
        // moves the real text to 25dp (11 + 12 + 2).
        RelativeLayout.LayoutParams lpDec = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(223), ScreenUtils.dpToPx(12));
        lpDec.setMargins(ScreenUtils.dpToPx(54), ScreenUtils.dpToPx(11 + 12 + 6), 0, 0);
        tvDescription.setLayoutParams(lpDec);

        tvDescription.setBackgroundResource(R.drawable.bl);
        tvSubjectFollowed = (TextView) findViewById(R.id.tf);
        tvSubjectOwn = (TextView) findViewById(R.id.td);
        tvFriendsCount = (TextView) findViewById(R.id.th);
        tvFollowersCount = (TextView) findViewById(R.id.tg);
        followButton = (FollowButton) findViewById(R.id.ar);

        // R.id.te and R.id.tc share onClick cases with tvSubjectFollowed and tvSubjectOwn, so each
        // pair opens the same topic list.
        tvSubjectFollowed.setOnClickListener(this);
        tvSubjectOwn.setOnClickListener(this);
        findViewById(R.id.te).setOnClickListener(this);
        findViewById(R.id.tc).setOnClickListener(this);

        ivAvatar.setOnClickListener(this);
        tvNickname.setOnClickListener(this);

        // The request starts in the constructor, so it is already in flight when create returns,
        // even before show is called.
        final FriendshipUserInfoRequest userInfoRequest = new FriendshipUserInfoRequest(this.uid);

        final SuccessListener successListener = new SuccessListener() {
            @Override
            public void onSuccess(Object o) {
                JSONObject json = (JSONObject) o;
                json.toString();

                // Only a non-empty data object replaces the placeholders; a missing or empty one
                // leaves the card unchanged.
                JSONObject data = json.optJSONObject("data");

                if (data != null && data.length() != 0) {
                    cardInfo = new UserCardInfo(data);

                    if (cardInfo != null) {
                        updateView(cardInfo);
                    }

                }

            }
        };
        // Errors are dropped: the card keeps its placeholders and cardInfo stays null.
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onError(NetError error) {
            }
        };
        userInfoRequest.execute(successListener, errorListener);
    }

    /**
     * Returns null for any context that is not a BaseActivity, so callers must check the result
     * before calling show.
     */
    public static UserCardDialog create(Context context, String uid) {
        UserCardDialog dialog = null;
        View contentView;
        Activity activity;

        if (context instanceof BaseActivity) {
            contentView = View.inflate(context, R.layout.cm, null);
            activity = (Activity) context;
            dialog = new UserCardDialog(activity, contentView, uid);
        }

        return dialog;
    }

    @Override
    public final void show() {
        super.show();
        // 无动画打开一个立即关闭的页面
        Intent intent = new Intent(activity, QuickFinishActivity.class);
        ActivityUtils.startActivityWithoutAnim(activity, intent);
    }

    /**
     * Runs on the success path after cardInfo is set. It turns both placeholder bars into
     * wrap_content text views and binds every field of the response.
     */
    private void updateView(UserCardInfo userInfo) {
        if (userInfo == null) return;

        String nickName = userInfo.screenName;
        Log.e("UserCardDialog", nickName);

        // Clearing the background removes the placeholder bar that the constructor set.
        tvNickname.setBackground(null);
        RelativeLayout.LayoutParams lpNickName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpNickName.setMargins(ScreenUtils.dpToPx(54), ScreenUtils.dpToPx(0), 0, 0);
        tvNickname.setLayoutParams(lpNickName);
        tvNickname.setText(userInfo.screenName);
        ImageManager.getInstance().loadWithListener(activity, userInfo.avatarLarge,
                ivAvatar, ImageConfig.getInstance().getDefaultOptions());

        tvDescription.setBackground(null);
        RelativeLayout.LayoutParams lpDec = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpDec.setMargins(ScreenUtils.dpToPx(54), ScreenUtils.dpToPx(11 + 12 + 2), 0, 0);
        tvDescription.setLayoutParams(lpDec);

        // A verification reason takes priority over the bio. If both are empty, the description
        // view keeps no text. optString yields an empty string for missing keys, so isEmpty treats
        // absent fields as empty.
        if (!userInfo.verifiedReason.isEmpty()) {
            tvDescription.setText("微博认证：" + userInfo.verifiedReason);
        } else if (!userInfo.description.isEmpty()) {
            tvDescription.setText("简介：" + userInfo.description);
        }

        Drawable sexDrawable;
        // Only the exact value "m" selects R.drawable.iy; every other value, including an empty
        // string, selects R.drawable.iz.
        if (userInfo.gender.equals("m")) {
            sexDrawable = ResourceUtil.getDrawable2(R.drawable.iy);
        } else {
            sexDrawable = ResourceUtil.getDrawable2(R.drawable.iz);
        }

        // setCompoundDrawables draws with the drawable's own bounds, unlike the
        // WithIntrinsicBounds variant, so the icon gets an explicit 14x14dp size first.
        sexDrawable.setBounds(0, 0, ScreenUtils.dpToPx(14),
                ScreenUtils.dpToPx(14));
        // 性别图标显示在昵称右侧
        tvNickname.setCompoundDrawables(null, null, sexDrawable, null);

        // Appending an empty string makes the CharSequence overload apply; setText with a bare int
        // would look the number up as a string resource.
        tvSubjectFollowed.setText(userInfo.subjectFollowed + "");
        tvSubjectOwn.setText(userInfo.subjectOwn + "");
        tvFriendsCount.setText(userInfo.friendsCount + "");
        tvFollowersCount.setText(userInfo.followersCount + "");

        userId = userInfo.id;
        if (userId != null) {
            // The act is "0" when the user is already followed and "1" otherwise. For example,
            // followed == true builds a factory with "0". UserCardDialogFollowListener applies the
            // same rule after each toggle.
            FollowRequestFactory followRequestFactory =
                    new FollowRequestFactory("user_follow", String.valueOf(userId), userInfo.followed ? "0" : "1");
            followButton.setFollowManager(followRequestFactory);
        }

        // The listener writes each new follow state back into userInfo and replaces the button's
        // factory, so the next tap sends the opposite act.
        followButton.setOnStateChangedListener(new UserCardDialogFollowListener(this, userInfo));
        followButton.updateState(userInfo.followed);

        // These two views get listeners only here, after cardInfo is set, so openScheme is never
        // reached from them while cardInfo is null.
        findViewById(R.id.d_).setOnClickListener(this);
        findViewById(R.id.tt).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each case returns at once; unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.te:
            case R.id.tf:
                // The followed-subject views pass 4114 as topic_other_type and the own-subject
                // views pass 4113.
                openTopicList(4114);
                return;
            case R.id.tc:
            case R.id.td:
                openTopicList(4113);
                return;
            case R.id.d_:
                openScheme();
                return;
            case R.id.tt:
                openScheme();
                return;
            case R.id.kd:
            case R.id.ti:
                // Avatar and nickname taps are ignored until data has loaded, then they open the
                // card's h5_url.
                if (cardInfo != null)
                    UrlUtil.openUrl(activity, cardInfo.h5Url, 0);
                return;
        }
    }

    /**
     *  打开微博scheme
     */
    private void openScheme() {
        // The dialog is dismissed in both branches. When the package is installed but scheme_url
        // is empty, nothing opens after the dismissal.
        final boolean isInstalled = AppInfoUtils.isPackageInstalled(activity, "com.sina.weibo");

        if (isInstalled) {
            dismiss();
            String schemeUrl = cardInfo.schemeUrl;
            if (!TextUtils.isEmpty(schemeUrl)) {
                UrlUtil.openUrl(activity, schemeUrl, 0);
            }
        } else {
            CustomToast.showFailedToast(activity, "请先安装微博");
            dismiss();
        }
    }

    /**
     * 打开用户的话题列表
     */
    private void openTopicList(int i) {
        // Without loaded data it only shows the R.string.ix toast.
        if (cardInfo == null) {
            CustomToast.showTextToast(getContext(), ResourceUtil.getString2(R.string.ix));
        } else {
            Intent intent = new Intent(getContext(), TopicOtherListActivity.class);
            intent.putExtra("topic_other_type", i);
            intent.putExtra("topic_other_user", String.valueOf(cardInfo.id));
            // The animated start needs an Activity; any other context falls back to a plain
            // startActivity.
            if (getContext() instanceof Activity) {
                ActivityUtils.startActivityWithInAnim(((Activity) getContext()), intent);
            } else {
                getContext().startActivity(intent);
            }
        }
    }
}
