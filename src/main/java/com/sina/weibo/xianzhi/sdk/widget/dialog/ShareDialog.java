/*
 * Presents a share sheet for either a content card or a bare URL, depending on which factory built
 * it. Both factories inflate the same layout and return null unless the activity is a
 * BaseActivity. initViews() sends every button to onClick(). onClick() rebuilds a ShareContent
 * from the card or the URL on each click, then dispatches by button id to one of several targets:
 * the Weixin or QQ share managers, an in-app Weibo share activity, the system chooser or the
 * clipboard. Each button that onClick acts on dismisses the dialog afterwards.
 */
package com.sina.weibo.xianzhi.sdk.widget.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCollectionInfo;
import com.sina.weibo.xianzhi.sdk.share.SocialShareManager;
import com.sina.weibo.xianzhi.sdk.share.QqShareListener;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContent;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentWebpage;
import com.sina.weibo.xianzhi.sdk.util.AppInfoUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.GeneralUtils;

public final class ShareDialog extends BaseDialog implements View.OnClickListener {
    private TextView copyLinkView;
    private TextView moreView;
    private TextView cancelView;
    private TextView qqView;
    private TextView qzoneView;
    private TextView weiboView;
    private TextView wechatView;
    private TextView friendCircleView;
    /**
     * Set only by the URL factory, while cardInfo is set only by the card factory; onClick checks
     * cardInfo first.
     */
    private String shareUrl;
    private BaseCardInfo cardInfo;
    /**
     * Set when a blog card with no images but with a video is shared, and never reset. It switches
     * the Weixin chat share to the webpage call.
     */
    private boolean isVideo;
    private Activity activity;

    private ShareDialog(Activity activity2, View view, BaseCardInfo baseCardInfo) {
        super(activity2, view);
        this.activity = activity2;
        this.cardInfo = baseCardInfo;
        initViews();
    }

    private ShareDialog(Activity activity2, View view, String str) {
        super(activity2, view);
        this.activity = activity2;
        this.shareUrl = str;
        initViews();
    }

    /**
     * Returns null for any activity that is not a BaseActivity, so callers must check before
     * showing.
     */
    public static ShareDialog createWithUrl(Activity activity2, String str) {
        if (activity2 instanceof BaseActivity) {
            return new ShareDialog(activity2, View.inflate(activity2, AppResources.LayoutRes.dialog_weibo_share, null), str);
        }
        return null;
    }

    public static ShareDialog createWithCard(Activity activity2, BaseCardInfo baseCardInfo) {
        if (activity2 instanceof BaseActivity) {
            return new ShareDialog(activity2, View.inflate(activity2, AppResources.LayoutRes.dialog_weibo_share, null), baseCardInfo);
        }
        return null;
    }

    private void initViews() {
        this.friendCircleView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_friend_circle);
        this.wechatView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_wechat);
        this.weiboView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_weibo);
        this.qzoneView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_qzone);
        this.qqView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_qq);
        this.cancelView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_cancel);
        this.moreView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_more);
        this.copyLinkView = (TextView) findViewById(AppResources.IdRes.tv_dialog_weibo_copy_link);
        this.friendCircleView.setOnClickListener(this);
        this.wechatView.setOnClickListener(this);
        this.weiboView.setOnClickListener(this);
        this.qzoneView.setOnClickListener(this);
        this.qqView.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.moreView.setOnClickListener(this);
        this.copyLinkView.setOnClickListener(this);
        // Copy-link and More are forced visible whatever the layout's default.
        this.copyLinkView.setVisibility(View.VISIBLE);
        this.moreView.setVisibility(View.VISIBLE);
    }

    /**
     * When the card is of an unhandled type, or neither card nor URL is set, shareContent stays
     * null. In that case only Cancel does anything; the other buttons leave the dialog open.
     */
    public final void onClick(View v) {
        ShareContent shareContent = null;
        // ShareContent is rebuilt on every click from the current card or URL, so changes to the
        // card between clicks are picked up.
        if (this.cardInfo != null) {
            BaseCardInfo baseCardInfo = this.cardInfo;
            if (baseCardInfo instanceof MBlogCardInfo) {
                MBlogCardInfo mBlogCardInfo = (MBlogCardInfo) baseCardInfo;
                // Blog cards prefer the first image as thumbnail, with its size. With no images
                // they use the video cover and its size, and with neither they send no thumbnail
                // and 0x0. Topic title and id come from the attached topic card, or are null
                // without one.
                if (mBlogCardInfo.cardImages != null && mBlogCardInfo.cardImages.size() > 0) {
                    shareContent = new ShareContentWebpage(mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.title : null, mBlogCardInfo.text, mBlogCardInfo.url, mBlogCardInfo.cardImages.get(0).desUrl, mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.cardId : null, mBlogCardInfo.mid, mBlogCardInfo.cardImages.get(0).width, mBlogCardInfo.cardImages.get(0).height);
                } else if (mBlogCardInfo.cardVideoInfo != null) {
                    this.isVideo = true;
                    shareContent = new ShareContentWebpage(mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.title : null, mBlogCardInfo.text, mBlogCardInfo.url, mBlogCardInfo.cardVideoInfo.imgUrl, mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.cardId : null, mBlogCardInfo.mid, mBlogCardInfo.cardVideoInfo.imgWidth, mBlogCardInfo.cardVideoInfo.imgHeight);
                } else {
                    shareContent = new ShareContentWebpage(mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.title : null, mBlogCardInfo.text, mBlogCardInfo.url, (String) null, mBlogCardInfo.topicCardInfo != null ? mBlogCardInfo.topicCardInfo.cardId : null, mBlogCardInfo.mid, 0, 0);
                }
            } else if (baseCardInfo instanceof TopicCardInfo) {
                TopicCardInfo topicCardInfo = (TopicCardInfo) baseCardInfo;
                // Topic and collection cards send a fixed 300x300 size, and a collection without a
                // cover sends no thumbnail.
                shareContent = new ShareContentWebpage(topicCardInfo.title, null, topicCardInfo.url, topicCardInfo.thumbUrl, topicCardInfo.cardId, null, 300, 300);
            } else if (baseCardInfo instanceof TopicCollectionInfo) {
                TopicCollectionInfo topicCollectionInfo = (TopicCollectionInfo) baseCardInfo;
                shareContent = new ShareContentWebpage(topicCollectionInfo.title, topicCollectionInfo.summary, topicCollectionInfo.topicUrl, topicCollectionInfo.cover != null ? topicCollectionInfo.cover.origin_url : null, topicCollectionInfo.cardId, null, 300, 300);
            } else {
                shareContent = null;
            }
        } else if (this.shareUrl != null) {
            String url = this.shareUrl;
            // URL mode shares the app name and description strings with the given URL, no
            // thumbnail and a fixed 300x300 size.
            shareContent = new ShareContentWebpage(activity.getResources().getString(AppResources.StringRes.app_name), activity.getResources().getString(AppResources.StringRes.share_app_to_weibo_desp), url, (String) null, (String) null, "4259872981325975", 300, 300);
        }
        // Cancel is checked before the null test so that it works even when there is nothing to
        // share.
        if (v.getId() == AppResources.IdRes.tv_dialog_weibo_cancel) {
            dismiss();
        } else if (shareContent != null) {
            int id = v.getId();
            if (id == AppResources.IdRes.tv_dialog_weibo_friend_circle) {
                // When the com.tencent.mm package is missing, the Weixin share is skipped with a
                // toast, and the dialog is still dismissed.
                if (!AppInfoUtils.isPackageInstalled(this.activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(this.activity, "请先安装微信");
                } else {
                    // The last argument is 1 for this button and 0 for the chat button below.
                    SocialShareManager.createWeixin(this.activity).shareToWeixin(this.activity, shareContent, 1);
                }
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_wechat) {
                if (!AppInfoUtils.isPackageInstalled(this.activity, "com.tencent.mm")) {
                    CustomToast.showTextToast(this.activity, "请先安装微信");
                } else if (this.isVideo) {
                    SocialShareManager.createWeixin(this.activity).shareWebpageToWeixin(this.activity, shareContent, 0);
                } else {
                    SocialShareManager.createWeixin(this.activity).shareToWeixin(this.activity, shareContent, 0);
                }
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_qq) {
                // QQ and QZone use the same call and differ only in the mode argument, 1 here and
                // 2 below.
                SocialShareManager.createQq(this.activity).shareToQq(this.activity, shareContent, 1, new QqShareListener(this.activity));
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_qzone) {
                SocialShareManager.createQq(this.activity).shareToQq(this.activity, shareContent, 2, new QqShareListener(this.activity));
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_weibo) {
                Intent intent2 = new Intent();
                // The Weibo target is named by class within this app's package. It receives the
                // original card when there is one, otherwise the built share content.
                intent2.setComponent(new ComponentName(this.activity, "com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity"));
                if (this.cardInfo != null) {
                    intent2.putExtra("weibo_cardinfo", this.cardInfo);
                } else if (shareContent != null) {
                    intent2.putExtra("weibo_sharecontent", shareContent);
                }
                this.activity.startActivity(intent2);
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_more) {
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                // The content, or the title when content is null, is joined to the URL with no
                // separator. For example, content "abc" and URL "u" give "abcu"; if both title and
                // content are null the prefix is "null".
                intent2.putExtra("android.intent.extra.TEXT", (shareContent.getContent() == null ? shareContent.getTitle() : shareContent.getContent()) + shareContent.getUrl());
                getContext().startActivity(Intent.createChooser(intent2, "分享"));
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_copy_link) {
                // Copies only when the clipboard service exists and the URL is non-empty, and
                // shows a tip on success; the dialog closes either way.
                ClipboardManager clipboardManager2 = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (!(clipboardManager2 == null || TextUtils.isEmpty(shareContent.getUrl()))) {
                    clipboardManager2.setPrimaryClip(ClipData.newPlainText("WeiboUrl", shareContent.getUrl()));
                    GeneralUtils.showTipMessage("已复制");
                }
                dismiss();
            } else if (id == AppResources.IdRes.tv_dialog_weibo_cancel) {
                dismiss();
            }
        }
    }
}
