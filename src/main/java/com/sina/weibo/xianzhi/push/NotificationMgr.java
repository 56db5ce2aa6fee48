/*
 * Builds and posts status-bar notifications for incoming push payloads and local sign-in
 * reminders. One shared instance holds the system NotificationManager and, on API 26+, creates the
 * channel that its builders post to. Each notify call takes a fresh id from getNotifyId and builds
 * the PendingIntent for the tap. It then hands both through notifyUserWithResource to
 * showNotification. showNotification picks a builder by API level, then posts either after an
 * image download finishes or at once with the launcher icon as the large icon.
 */
package com.sina.weibo.xianzhi.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.push.manager.HuaweiMSManager;
import com.sina.weibo.xianzhi.push.model.NotifyData;
import com.sina.weibo.xianzhi.push.model.PushData;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ResourceCallback;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.taskcentre.TaskCentreActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 通知管理类
 */

public class NotificationMgr {

    protected static final String TAG = "NotificationMgr";

    /**
     * Extra keys written into the clear-notification broadcast by getPendingIntentForDelete: the
     * notification id, a true delete flag, and the payload itself.
     */
    public static final String NotifyID = "notifyId";
    public static final String NotifyID_Delete = "notifyId_delete";//是否删除该通知
    public static final String PUSH_DATA = "push_data"; //数据本身

    /**
     * The API 26+ builder must use the same id that createNotificationChannel registers, since the
     * system does not show notifications posted to a channel that was never created.
     */
    public static final String CHANNEL_VERSION_OREO_26 = "theme_notification";

    private Context context;
    private NotificationManager mNotificationManager; // 状态栏通知管理器
    private static NotificationMgr mNotification = null;
    /**
     * Ids in the order they were issued, oldest first; the last element is the newest id, from
     * which the next one is derived.
     */
    private List<Integer> pushIdList = new LinkedList<>();
    private static final int PUSH_NOTIFICATION_MAX_NUM = 8;// 通知栏上显示通知的最大数目

    /**
     * The context is kept for the life of the singleton, so it is the one passed by whichever
     * caller created the instance first.
     */
    private NotificationMgr(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
        }
    }

    /**
     * Synchronized so two first callers cannot each create an instance; after creation the context
     * argument is ignored.
     */
    public synchronized static NotificationMgr getInstance(Context context) {
        if (mNotification == null) {
            mNotification = new NotificationMgr(context);
        }
        return mNotification;
    }

    //普通的通知信息
    public void notifyPushData(PushData data) {
        // The id is reserved before the intent exists, so when getPendingIntent returns null
        // nothing is posted, yet the id stays in pushIdList and may already have cancelled an
        // older notification.
        int id = getNotifyId();
        PendingIntent pIntent = getPendingIntent(data, id);
        if (pIntent != null) {
            NotifyData notifyData = new NotifyData(id, pIntent);
            notifyUserWithResource(data, notifyData);
        }
    }

    //本地签到信息
    public void notifyLocalSignInPushData(PushData data) {
        int id = getNotifyId();
        PendingIntent pIntent = getSignInPendingIntent(data, id);
        if (pIntent != null) {
            NotifyData notifyData = new NotifyData(id, pIntent);
            notifyUserWithResource(data, notifyData);
        }
    }


    /**
     * 获取删除通知栏的Intent
     */
    private PendingIntent getPendingIntentForDelete(PushData data, int id) {
        // Broadcast tagged ACTION_CLEAR_NOTIFICATION; the id doubles as request code so each
        // notification gets its own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier
        // one with the same id.
        Intent intent = new Intent();
        intent.setAction(PushService.ACTION_CLEAR_NOTIFICATION);
        intent.putExtra(NotifyID, id);
        intent.putExtra(NotifyID_Delete, true);
        intent.putExtra(PUSH_DATA,data);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        return deleteIntent;
    }

    /**
     * 通知栏点击后的跳转Intent，路由带在Schema上；跳转地址为空时返回null
     */
    private PendingIntent getPendingIntent(PushData data, int notifyId) {
        // The route string becomes the data URI of an ACTION_VIEW intent; an empty route yields
        // null and the caller posts nothing.
        String rl = data.getS();// 跳转地址
        if (TextUtils.isEmpty(rl)) {
            return null;
        }
        Uri uri = Uri.parse(rl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Lets the activity that handles the route tell that it was opened from a notification.
        intent.putExtra("key_is_push", true);//点击事件携带的数据
        PendingIntent pIntent;
        // For one exact device model string the PendingIntent comes from the device-specific
        // manager, built from data, instead of the view intent assembled above.
        if (TextUtils.equals(AppInfoUtils.getModel(), "HUAWEI MT7-TL00")) {
            pIntent = HuaweiMSManager.getInstance().getPendingIntentForHuaweiMS(context, data);
        } else {
            // Request code notifyId keeps intents with the same URI apart, so FLAG_UPDATE_CURRENT
            // does not rewrite the extras of a still-visible notification; FLAG_IMMUTABLE is only
            // added from API 23, where it exists.
            pIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return pIntent;
    }

    // 启动进入Activity
    private PendingIntent getSignInPendingIntent(PushData data, int notifyId) {
        Intent intent = new Intent(context, TaskCentreActivity.class);
        intent.putExtra("extra_title", ResourceUtil.getString2(R.string.hx));
        // A timestamp action makes each intent differ under Intent.filterEquals, since all of them
        // target the same activity with the same extras; otherwise every sign-in notification
        // would share one PendingIntent.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.putExtra("key_is_push", true);
        PendingIntent pIntent;
        if (TextUtils.equals(AppInfoUtils.getModel(), "HUAWEI MT7-TL00")) {
            pIntent = HuaweiMSManager.getInstance().getPendingIntentForHuaweiMS(context, data);
        } else {
            pIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        return pIntent;
    }

    private void notifyUserWithResource(PushData data, NotifyData notifyData) {
        showNotification(data, notifyData);
    }


    /**
     * The builder is final because the download callback captures it and finishes the build later,
     * on whatever thread the image loader calls back on.
     */
    private void showNotification(final PushData data, final NotifyData notifyData) {
        final Notification.Builder builder;
        //builder分版本处理
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26+ needs a builder bound to the channel; older versions use the channel-less
            // constructor.
            builder = getVersionOBuilder(data.getTitle(), data.getContent(),data.getPicrl(), notifyData.getpIntent(), true);
        } else {
            builder = getNormalBuilder(data.getTitle(), data.getContent(), notifyData.getpIntent(), true);
        }
        //获取图片资源
        if (!TextUtils.isEmpty(data.getPicrl())) {
            // The notification is posted once the picture loads; if the download fails, it is
            // posted without the picture.
            ImageManager.getInstance().download(context,data.getPicrl(), new ResourceCallback() {
                @Override
                public boolean onResourceReady(Bitmap bitmap, int width, int height) {
                    // The post uses the id reserved in notifyPushData, so a later eviction by
                    // getNotifyId cancels this notification even though it appeared only after the
                    // download.
                    builder.setLargeIcon(bitmap);
                    Notification notification = builder.build();
                    mNotificationManager.notify(notifyData.getNotifyId(), notification);
                    return true;
                }

                @Override
                public boolean onResourceError(Exception e) {
                    mNotificationManager.notify(notifyData.getNotifyId(), builder.build());
                    return false;
                }
            });
        } else {
            // Requires ic_launcher to resolve to a BitmapDrawable; any other drawable type would
            // throw ClassCastException on this cast.
            Bitmap bitmap = ((BitmapDrawable)XianzhiApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
            //设置好Large Icon.
            builder.setLargeIcon(bitmap);
            Notification notification = builder.build();
            mNotificationManager.notify(notifyData.getNotifyId(), notification);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBigTextStyle(PushData data, NotificationCompat.Builder builder, int width) {
        if (isOSVersionOver41()) {
            NotificationCompat.BigTextStyle notificationBigTextStyle = new NotificationCompat.BigTextStyle();
            notificationBigTextStyle.setBigContentTitle(data.getTitle());
            notificationBigTextStyle.bigText(data.getContent());
            builder.setStyle(notificationBigTextStyle);
        }
    }


    /**
     * 按系统版本构建Notification
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildNotification(NotificationCompat.Builder builder) {
        // build() exists from API 16; below it the older getNotification() produces the same
        // result.
        if (isOSVersionOver41()) {
            //41及其以上版本
            return builder.build();
        } else {
            //40及其以下版本
            return builder.getNotification();
        }
    }

    /**
     * 这里是防止新通知的Notify id跟前面的相同，并且把旧通知栏删除
     */
    private int getNotifyId() {
        // Example: an empty list yields 1; with ids 1 to 8 held, the next is 9, the size reaches
        // 9, so 1 is removed and cancelled, and at most eight notifications remain.
        int size = pushIdList.size();
        int id = 1;
        if (size == 0) {
            pushIdList.add(id);
        } else {
            int value = pushIdList.get(size - 1);
            id = value + 1;
            pushIdList.add(id);
            if (pushIdList.size() > PUSH_NOTIFICATION_MAX_NUM) {
                int oldId = pushIdList.remove(0);
                removeNotification(oldId);
            }
        }
        return id;
    }

    private void removeNotification(int id) {
        mNotificationManager.cancel(id);
    }

    @TargetApi(26)
    public void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_VERSION_OREO_26,
                "通知",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(channel);
    }


    /**
     * 8.0版本需要单独定制
     */
    @TargetApi(26)
    private Notification.Builder getVersionOBuilder(String title, String content, String url, PendingIntent pIntent, boolean needPlaySound) {
        // An empty or null title falls back to a string resource, so the notification never shows
        // a blank title.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.af);
        }
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_VERSION_OREO_26)
                .setSmallIcon(getNotifySmallIcon());
        builder.setContentTitle(title)
                .setContentText(content);

        builder.setTicker(content);
        builder.setContentIntent(pIntent);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true);
        if(!TextUtils.equals(AppInfoUtils.getModel(), "HUAWEI P10 Plus")){
            Bitmap bitmap = ((BitmapDrawable)XianzhiApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        }
        if (needPlaySound) {
            // On API 26+ the channel's sound setting governs what actually plays.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        return builder;
    }

    /**
     * 8.0以下版本使用的Builder
     */
    private Notification.Builder getNormalBuilder(String title, String content, PendingIntent pIntent, boolean needPlaySound) {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.af);
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(getNotifySmallIcon());
        builder.setContentTitle(title)
                .setContentText(content);

        builder.setTicker(content);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        Bitmap bitmap = null;
        if ((Build.VERSION.SDK_INT >= 21)
                && (!TextUtils.equals(AppInfoUtils.getModel(), "HUAWEI P10 Plus"))) {
            bitmap = ((BitmapDrawable)XianzhiApplication.getInstance().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
        }
        if (needPlaySound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        return builder;
    }

    /**
     * Public and static so other classes can share the same small icon.
     */
    public static int getNotifySmallIcon() {
        return R.drawable.eg;
    }

    /**
     * JELLY_BEAN is API 16.
     */
    private boolean isOSVersionOver41() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Fills the custom layout with title and content, shows the image view only when url is
     * non-empty, and pads a container by 20dp left and 10dp top and bottom.
     */
    private RemoteViews getRemoteView(String title, String content, String url) {
        RemoteViews rv = new RemoteViews(AppContext.application.getPackageName(), R.layout.er);
        rv.setTextViewText(R.id.ja, title);
        rv.setTextViewText(R.id.j_, content);
        if (TextUtils.isEmpty(url)) {
            rv.setViewVisibility(R.id.j9, View.GONE);
        } else { // 显示图片
            rv.setViewVisibility(R.id.j9, View.VISIBLE);
        }
        rv.setViewPadding(R.id.l2,
                ScreenUtils.dpToPx(20.0F),
                ScreenUtils.dpToPx(10.0F),
                0,
                ScreenUtils.dpToPx(10.0F));
        return rv;
    }

    /**
     * Same layout with only the two text fields set, leaving visibility and padding as the layout
     * defines them.
     */
    private RemoteViews getSimpleRemoteView(String title, String content) {
        RemoteViews rv = new RemoteViews(AppContext.application.getPackageName(), R.layout.er);
        rv.setTextViewText(R.id.ja, title);
        rv.setTextViewText(R.id.j_, content);
        return rv;
    }
}
