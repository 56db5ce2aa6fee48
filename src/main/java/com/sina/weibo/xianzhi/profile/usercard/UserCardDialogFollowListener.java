package com.sina.weibo.xianzhi.profile.usercard;

import com.sina.weibo.xianzhi.follow.FollowRequestFactory;
import com.sina.weibo.xianzhi.view.widget.FollowButton;

/**
 * Mirrors the follow button state into the UserCardInfo held by the dialog.
 */
final class UserCardDialogFollowListener implements FollowButton.OnStateChangedListener {
        final UserCardDialog dialog;

        final UserCardInfo info;

        UserCardDialogFollowListener(UserCardDialog userCardDialog, UserCardInfo userInfo) {
            dialog = userCardDialog;
            info = userInfo;
        }

        @Override
        public void onStateChanged(boolean isFollowed) {
            // Updates the same object the dialog reads, so a later rebind uses the new state; the
            // button's next request carries the act for the new state (unfollow "0", follow "1").
            info.followed = isFollowed;
            dialog.followButton.setFollowManager(new FollowRequestFactory("user_follow", String.valueOf(info.id), isFollowed ? "0" : "1"));
        }
    }
