/*
 * Turns a ShareContent into WeChat, QQ/Qzone or Weibo share requests and hands them to each
 * platform's SDK. Each factory builds a fresh instance set up for one platform only. Callers must
 * therefore pair the methods with the matching factory: shareToWeixin and shareWebpageToWeixin
 * with createWeixin, shareToQq with createQq, and shareToWeibo with createWeibo. The other
 * platforms' fields stay null in that instance. When a thumbnail has to be fetched from a URL, the
 * request is completed and sent later, inside the image loader's callback, so those shares finish
 * asynchronously. Every thumbnail passes through bitmapToBytes, which shrinks it toward 128 KB of
 * JPEG and recycles the bitmap it was given.
 */
package com.sina.weibo.xianzhi.sdk.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.AppResources;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.SimpleResourceCallback;
import com.sina.weibo.xianzhi.sdk.imageloader.transform.TopCrop;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContent;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContentWebpage;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class SocialShareManager {
    /**
     * These three statics hold only the most recently created instance per platform; each factory
     * call overwrites its own field.
     */
    private static SocialShareManager weixinInstance;
    private static SocialShareManager qqInstance;
    private static SocialShareManager weiboInstance;
    /**
     * Set only when the instance was created with socialType 1; otherwise it stays null.
     */
    public IWXAPI weixinApi;
    private QzoneShare qzoneShare;
    private QQShare qqShare;
    private WbShareHandler weiboHandler;

    /**
     * Shared by every instance. It is created by the first QQ instance and reused by later ones,
     * even when they are built with a different activity. The image branch of shareToQq calls it
     * directly.
     */
    static Tencent tencent;

    // socialType 为 1 的时候表示创建微信实例，为 2 的时候创建 QQ 实例，为 3 的时候创建 Weibo 实例
    private SocialShareManager(Activity activity, int socialType) {
        // Any socialType other than 1, 2 or 3 leaves every SDK field unset.
        if (socialType == 1) {
            if (weixinApi == null) {
                weixinApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", true);
            }
            // Registration runs on every WeChat construction, not only when the API object is
            // created.
            weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        } else if (socialType == 2) {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
            }
            // Both share helpers take their token from the shared Tencent object, so they follow
            // whatever login state it carries.
            qqShare = new QQShare(activity, tencent.getQQToken());
            qzoneShare = new QzoneShare(activity, tencent.getQQToken());
        } else if (socialType == 3) {
            if (weiboHandler == null) {
                weiboHandler = new WbShareHandler(activity);
                weiboHandler.registerApp();
            }
        }
    }

    /**
     * Always builds a new instance instead of returning the cached one.
     */
    public static SocialShareManager createWeixin(Activity activity) {
        weixinInstance = new SocialShareManager(activity, 1);
        return weixinInstance;
    }

    public static SocialShareManager createQq(Activity activity) {
        qqInstance = new SocialShareManager(activity, 2);
        return qqInstance;
    }

    public static SocialShareManager createWeibo(Activity activity) {
        weiboInstance = new SocialShareManager(activity, 3);
        return weiboInstance;
    }

    /**
     * content.getType() selects the message kind and flag is passed through unchanged as the
     * WeChat scene. Any type other than 2, 3 or 4 sends nothing.
     */
    public final void shareToWeixin(final Activity activity, final ShareContent content, final int flag) {
        switch (content.getType()) {
            case 2:
                WXImageObject imgObj = new WXImageObject();
                // With no file path, the image object is sent without a path.
                if (content.getPictureFilePath() != null) {
                    imgObj.setImagePath(content.getPictureFilePath());
                }
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                SendMessageToWX.Req imgReq = new SendMessageToWX.Req();
                // Tags the request with the prefix followed by the current millisecond count.
                imgReq.transaction = buildTransaction("imgshareappdata");
                imgReq.message = msg;
                imgReq.scene = flag;
                weixinApi.sendReq(imgReq);
                break;
            case 3:
                // 只有会话场景分享为小程序，其他场景分享网页
                if (flag == SendMessageToWX.Req.WXSceneSession) {
                    WXMiniProgramObject miniObj = new WXMiniProgramObject();
                    miniObj.webpageUrl = content.getUrl();
                    miniObj.miniprogramType = 0;
                    miniObj.userName = "YOUR_MINI_PROGRAM_ID";
                    // The mini program path depends on which ids are present. With both ids,
                    // cardId "42" and mid "7" give "pages/main/index?cardid=42&mid=7". With only
                    // the card id, the detail page is used. With neither, the path is left unset.
                    if (content.getCardId() != null && content.getMid() != null) {
                        String path = "pages/main/index?cardid=" + content.getCardId() + "&mid=" + content.getMid();
                        miniObj.path = path;
                    } else if (content.getCardId() != null) {
                        String path = "pages/detail/index?cardid=" + content.getCardId();
                        miniObj.path = path;
                    }
                    final WXMediaMessage miniMsg = new WXMediaMessage(miniObj);
                    miniMsg.title = content.getTitle();
                    miniMsg.description = content.getContent();
                    final SendMessageToWX.Req miniReq = new SendMessageToWX.Req();
                    // With no picture URL, the app launcher icon becomes the thumbnail and the
                    // request is sent immediately.
                    if (content.getPictureUrl() == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.mipmap.ic_launcher);
                        miniMsg.thumbData = bitmapToBytes(bitmap);
                        miniReq.message = miniMsg;
                        miniReq.transaction = buildTransaction("webpage");
                        miniReq.scene = flag;
                        weixinApi.sendReq(miniReq);
                    } else if (content instanceof ShareContentWebpage) {
                        final ImageOptions options;
                        int picWidth = ((ShareContentWebpage) content).width;
                        int picHeight = ((ShareContentWebpage) content).height;
                        // A picture that is not taller than wide is centre-cropped to a square
                        // whose side is its height; 800x600 gives 600x600. A taller picture is
                        // top-cropped at its original size.
                        if (picHeight <= picWidth) {
                            ImageOptions.Builder builder = ImageConfig.newBuilder();
                            builder.transformation = new CenterCrop(activity);
                            builder.width = picHeight;
                            builder.height = picHeight;
                            options = builder.build();
                        } else {
                            ImageOptions.Builder builder = ImageConfig.newBuilder();
                            builder.transformation = new TopCrop(activity);
                            builder.width = picWidth;
                            builder.height = picHeight;
                            options = builder.build();
                        }
                        // The message and request are final so this callback can fill them in. The
                        // share is sent only once the download delivers a bitmap.
                        ImageManager.getInstance().downloadWithListener(activity.getApplicationContext(), content.getPictureUrl(), options, new SimpleResourceCallback() {
                            @Override
                            public final boolean onResourceReady(Bitmap bitmap, int width, int height) {
                                // A missing or recycled bitmap shows a toast and no request is
                                // sent.
                                if (bitmap == null || bitmap.isRecycled()) {
                                    CustomToast.showTextToast(activity, "图片不能为空");
                                    return true;
                                }
                                // bitmapToBytes recycles this bitmap after encoding it.
                                miniMsg.thumbData = bitmapToBytes(bitmap);
                                miniReq.message = miniMsg;
                                miniReq.transaction = buildTransaction("webpage");
                                miniReq.scene = flag;
                                weixinApi.sendReq(miniReq);
                                return true;
                            }
                        });
                    }
                } else {
                    shareWebpageToWeixin(activity, content, flag);
                }
                break;
            case 4:
                WXEmojiObject emojiObject = new WXEmojiObject();
                // Files larger than 10 * 1024 * 1024 = 10485760 bytes are refused with a toast and
                // no request.
                if (FileUtils.getFileLength(content.getPictureFilePath()) > 10 * 1024 * 1024) {
                    CustomToast.showTextToast(activity, "试试小尺寸图片");
                    break;
                }
                emojiObject.emojiPath = content.getPictureFilePath();
                WXMediaMessage emojiMsg = new WXMediaMessage(emojiObject);

                // The title and description are fixed text; ShareContent is not read for them.
                emojiMsg.title = "Emoji Title";
                emojiMsg.description = "Emoji Description";
                // The thumbnail comes from the in-memory bitmap, not from the file path, and is
                // scaled to exactly 100x100.
                Bitmap bitmap = Bitmap.createScaledBitmap(content.getPictureBitmap(), 100, 100, true);
                if (bitmap == null || bitmap.isRecycled()) {
                    CustomToast.showTextToast(activity, "图片不能为空");
                    break;
                }
                emojiMsg.thumbData = bitmapToBytes(bitmap);
                SendMessageToWX.Req emojiReq = new SendMessageToWX.Req();
                emojiReq.transaction = buildTransaction("emoji");
                emojiReq.message = emojiMsg;
                emojiReq.scene = flag;

                weixinApi.sendReq(emojiReq);

                break;
            default:
                break;
        }
    }

    /**
     * flag 1 targets QQ and flag 2 targets Qzone; other flags do nothing. Type 2 shares a local
     * image through the static Tencent object. Type 3 shares a link through the qqShare and
     * qzoneShare fields, so it needs an instance from createQq.
     */
    public final void shareToQq(final Activity activity, final ShareContent content, final int flag, final IUiListener uiListener) {
        switch (content.getType()) {
            case 2:
                Bundle imageParams = new Bundle();
                // The image is given as a local file path rather than a URL.
                imageParams.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, content.getPictureFilePath());
                imageParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                switch (flag) {
                    case 1:
                        tencent.shareToQQ(activity, imageParams, uiListener);
                        break;
                    case 2:
                        final Bundle qzoneParams = new Bundle();
                        final ArrayList<String> list = new ArrayList<>();
                        list.add(content.getPictureFilePath());
                        qzoneParams.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, 3);
                        qzoneParams.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, list);
                        // publishToQzone is posted to the main looper, so it runs later on the
                        // main thread and this method returns before the publish starts.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                tencent.publishToQzone(activity, qzoneParams, uiListener);
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (flag) {
                    case 1:
                        Bundle qqParams = new Bundle();
                        qqParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        qqParams.putString(QQShare.SHARE_TO_QQ_TITLE, content.getTitle());
                        // The target link is built from the mid and the card id, and is the same
                        // for QQ and Qzone.
                        qqParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://share.example/xianzhi/" + content.getMid() + "?cardid=" + content.getCardId());
                        qqParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, content.getContent());
                        qqParams.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, content.getPictureUrl());
                        qqShare.shareToQQ(activity, qqParams, uiListener);
                        break;
                    case 2:
                        Bundle qzoneParams = new Bundle();
                        qzoneParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        qzoneParams.putString(QQShare.SHARE_TO_QQ_TITLE, content.getTitle());
                        qzoneParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, content.getContent());
                        qzoneParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://share.example/xianzhi/" + content.getMid() + "?cardid=" + content.getCardId());
                        ArrayList<String> imageList = new ArrayList<>();
                        // With no picture URL, a default image address is used, so the Qzone image
                        // list always holds exactly one entry.
                        if (content.getPictureUrl() == null) {
                            imageList.add("http://img.share.example/default_icon.jpg");
                        } else {
                            imageList.add(content.getPictureUrl());
                        }
                        qzoneParams.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageList);
                        qzoneShare.shareToQzone(activity, qzoneParams, uiListener);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used directly, and by shareToWeixin for type 3 outside the session scene. The thumbnail
     * logic matches the mini program branch, except the size is scaled to a fixed width of 150.
     */
    public final void shareWebpageToWeixin(final Activity activity, final ShareContent content, final int flag) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = content.getUrl();
        final WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = content.getTitle();
        msg.description = content.getContent();
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // With no picture URL, the launcher icon is used and the request is sent synchronously.
        if (content.getPictureUrl() == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), AppResources.mipmap.ic_launcher);
            msg.thumbData = bitmapToBytes(bitmap);
            req.message = msg;
            req.transaction = buildTransaction("webpage");
            req.scene = flag;
            weixinApi.sendReq(req);
        } else if (content instanceof ShareContentWebpage) {
            final ImageOptions options;
            int picWidth = ((ShareContentWebpage) content).width;
            int picHeight = ((ShareContentWebpage) content).height;
            // A strictly wider picture keeps its aspect ratio at width 150. For 1200x800,
            // 800/1200*150 = 100, so the thumbnail is 150x100. The int cast truncates, so 1000x333
            // gives 49. A square or taller picture is top-cropped to 150x150.
            if (picHeight < picWidth) {
                int height = (int) ((float) picHeight / picWidth * 150.0F);
                ImageOptions.Builder builder = ImageConfig.newBuilder();
                builder.transformation = new CenterCrop(activity);
                builder.width = 150;
                builder.height = height;
                options = builder.build();
            } else {
                ImageOptions.Builder builder = ImageConfig.newBuilder();
                builder.transformation = new TopCrop(activity);
                builder.width = 150;
                builder.height = 150;
                options = builder.build();
            }
            // The request is completed and sent only after the download delivers a bitmap.
            ImageManager.getInstance().downloadWithListener(activity.getApplicationContext(), content.getPictureUrl(), options, new SimpleResourceCallback() {
                @Override
                public final boolean onResourceReady(Bitmap bitmap, int width, int height) {
                    // A missing or recycled bitmap shows a toast and no request is sent.
                    if (bitmap == null || bitmap.isRecycled()) {
                        CustomToast.showTextToast(activity, "图片不能为空");
                        return true;
                    }
                    msg.thumbData = bitmapToBytes(bitmap);
                    req.message = msg;
                    req.transaction = buildTransaction("webpage");
                    req.scene = flag;
                    weixinApi.sendReq(req);
                    return true;
                }
            });
        }
    }

    /**
     * Only an image is attached to the Weibo message. It comes from the in-memory bitmap when
     * present, otherwise from decoding the file path. With neither, a null bitmap is passed on.
     */
    public final void shareToWeibo(ShareContent content) {
        final WebpageObject mediaObject = new WebpageObject();
        final WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        final ImageObject imageObject = new ImageObject();

        Bitmap bitmap = null;
        if (content.getPictureBitmap() != null)
            bitmap = content.getPictureBitmap();
        else if (content.getPictureFilePath() != null)
            bitmap = BitmapFactory.decodeFile(content.getPictureFilePath());

        // The bitmap is handed over without going through bitmapToBytes, so it is neither
        // compressed nor recycled here.
        imageObject.setImageObject(bitmap);
        weiboMultiMessage.imageObject = imageObject;
        weiboHandler.shareMessage(weiboMultiMessage, false);
    }

    /**
     * Two calls with the same type within the same millisecond return equal strings.
     */
    static String buildTransaction(final String type) {
        return type + System.currentTimeMillis();
    }

    /**
     * Encodes at JPEG quality 100 first. While the result exceeds 131072 bytes (128 KB), it
     * re-encodes at 90, 80 and so on down to 10, so there are at most nine retries. The result can
     * still exceed 128 KB after quality 10. Example: 300 KB at 100, 150 KB at 90, then 100 KB at
     * 80 stops the loop. The bitmap is recycled, so callers must not use it afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();   //实例化ByteArrayOutputStream对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); //将位图压缩为 JPEG
        int size = outputStream.toByteArray().length;   //获取ByteArrayOutputStream的字节数
        int quality = 90;
        while (size > 131072 && quality > 0) {
            //如果压缩后大小大于128KB,继续压缩
            outputStream.reset();  //重置outputStream即清空ByteArrayOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream); //这里压缩quality%，把压缩后的数据存放到ByteArrayOutputStream中
            size = outputStream.toByteArray().length;   //获取压缩后ByteArrayOutputStream的字节数
            // Quality drops after each attempt, so the loop ends once quality reaches 0 even if
            // the size is still too large.
            quality -= 10;
        }
        byte[] bytes = outputStream.toByteArray();
        // Recycling happens only after the bytes are copied out, so the returned array stays
        // valid.
        bitmap.recycle();
        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
}
