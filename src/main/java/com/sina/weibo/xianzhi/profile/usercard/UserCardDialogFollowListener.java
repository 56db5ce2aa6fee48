package com.sina.weibo.xianzhi.profile.usercard;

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
            // Updates the same object the dialog reads, so a later rebind uses the new state.
            info.followed = isFollowed;
        }
    }
