/*
 * Shows two kinds of transient overlay hints and starts push-state requests for a card id.
 * showNotice branches on the primary manager's push mode setting. Mode 1 sends a
 * PushStateRequester request at once. Mode 2 first shows a bottom notice bar and sends the request
 * only when the bar's R.id.sq child is clicked. In both modes the requester's callback posts a
 * FeedSyncEvent on the default EventBus. showText adds a one-line text tip at the top of a
 * caller-supplied container. Both hints are removed after three seconds, and both find an older
 * copy by its exact pixel height.
 */
package com.sina.weibo.xianzhi.pushview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.event.FeedSyncEvent;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

public class PushNoticeView {

    private static final String TAG = PushNoticeView.class.getSimpleName();

    /**
     * Does nothing for any setting value other than 1 or 2. In mode 2 it also does nothing when
     * the context is not a BaseActivity or the activity has no content FrameLayout.
     */
    public static void showNotice(final Context context, final String cardId, final boolean act) {
        int setting = (Integer) ManagerProvider.getPrimaryManager().pushModeSetting.value;
        if (setting == 1) {
            PushStateRequester requester = new PushStateRequester(context);
            requester.callback = new PushStateRequester.StateCallback() {
                @Override
                public void onStateChanged(boolean success) {
                    // The event carries the card id in userId and the callback's boolean in
                    // pending. That boolean is the negation of act, so act=false posts
                    // pending=true.
                    FeedSyncEvent event = new FeedSyncEvent(
                            4099,
                            FeedSyncEvent.SyncType.PUSH_SYNC);
                    event.userId = cardId;
                    event.pending = success;
                    EventBus.getDefault().post(event);
                }
            };
            requester.sendState(cardId, act);
        } else if (setting == 2) {
            // findViewById is reached through the activity, so a plain Context cannot host the
            // bar.
            if (context instanceof BaseActivity) {
                final FrameLayout layout = (FrameLayout) ((BaseActivity)context).findViewById(android.R.id.content);
                if (layout != null) {
                    // remove a notice bar that is still showing
                    int childCount = layout.getChildCount();
                    // Walking from the last index down keeps the indices still to be visited valid
                    // after each removeView.
                    for (int i = childCount - 1; i >= 0; i--) {
                        final View childView = layout.getChildAt(i);
                        // The bar added below is given exactly this 50dp height, so a bar left
                        // from an earlier call matches and is replaced. Any other child that
                        // happens to be 50dp tall is removed as well.
                        if (childView.getBottom() - childView.getTop() == ScreenUtils.dpToPx(50.0F)) {
                            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.ab);
                            childView.startAnimation(animationSet);
                            layout.removeView(childView);
                        }
                    }
                    final View view = View.inflate(context, R.layout.ea, null);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                    // The bar is centered at the bottom and stretches across the parent minus 20dp
                    // on each side. It is 50dp tall and sits 60dp above the bottom edge. Any
                    // layout params from the inflated view are overwritten by these values.
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    params.height = ScreenUtils.dpToPx(50.0F);
                    params.bottomMargin = ScreenUtils.dpToPx(60.0F);
                    params.leftMargin = ScreenUtils.dpToPx(20.0F);
                    params.rightMargin = ScreenUtils.dpToPx(20.0F);
                    layout.addView(view, params);
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.ac);
                    view.startAnimation(animationSet);
                    // Removes the bar three seconds after it is shown, whether or not it was
                    // clicked.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.ab);
                            view.startAnimation(set);
                            layout.removeView(view);
                        }
                    }, 3 * 1000);
                    // One requester per bar, shared by the click listener below. A true callback
                    // value (act was false) removes the bar early. The event is posted for either
                    // value.
                    final PushStateRequester requester = new PushStateRequester(context);
                    requester.callback = new PushStateRequester.StateCallback() {
                        @Override
                        public void onStateChanged(boolean success) {
                            if (success) {
                                AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(context,
                                        R.anim.ab);
                                view.startAnimation(set);
                                layout.removeView(view);
                            }
                            FeedSyncEvent event = new FeedSyncEvent(
                                    4099,
                                    FeedSyncEvent.SyncType.PUSH_SYNC);
                            event.userId = cardId;
                            event.pending = success;
                            EventBus.getDefault().post(event);
                        }
                    };
                    // No request is sent until this child is clicked, and each click sends the
                    // same cardId and act again.
                    View imageView = view.findViewById(R.id.sq);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requester.sendState(cardId, act);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing when the container is null, the text is null or empty, or the context is not a
     * BaseActivity.
     */
    public static void showText(final Context context, final String text, final ViewGroup container) {
        if (container != null && !TextUtils.isEmpty(text) && context instanceof BaseActivity) {
            // remove a text tip that is still showing
            int childCount = container.getChildCount();
            for (int i = childCount - 1; i >= 0; i--) {
                final View childView = container.getChildAt(i);
                // Any child exactly 51dp tall is taken for an earlier tip and removed before the
                // new one is added.
                if (childView.getBottom() - childView.getTop() == ScreenUtils.dpToPx(51.0F)) {
                    AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.a3);
                    childView.startAnimation(animationSet);
                    container.removeView(childView);
                }
            }
            // The tip is 51dp tall, 1dp more than the notice bar, so this removal loop never
            // matches a bar that showNotice added.
            final TextView textView = new TextView(context);
            textView.setBackground(context.getResources().getDrawable(R.drawable.ht));
            textView.setText(text);
            textView.setTextColor(context.getResources().getColor(R.color.f8));
            textView.setPadding(ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(8.0F), ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(8.0F));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // WRAP_CONTENT width with 20dp horizontal padding sizes the tip to its single line of
            // text. It is centered horizontally, 10dp below the container's top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.height = ScreenUtils.dpToPx(51.0F);
            params.topMargin = ScreenUtils.dpToPx(10.0F);
            container.addView(textView, params);
            AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.a4);
            textView.startAnimation(animationSet);
            // Three seconds after being shown, the tip is animated with R.anim.a3 and removed from
            // the container.
            textView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(context,
                            R.anim.a3);
                    textView.startAnimation(set);
                    container.removeView(textView);
                }
            }, 3 * 1000);
        }

    }

}
