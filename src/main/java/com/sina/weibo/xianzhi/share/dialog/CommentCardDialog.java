/*
 * Shows a full-width dialog pinned to the top of the window with a post's text on one side and a
 * comment on it, plus the comment's attached image if it has one. Callers go through create, which
 * stores the context, card and comment in fields that onCreate reads later. onCreate sizes the
 * window and, only when both card and comment are non-null, fills the views and loads the image.
 * It also registers a one-shot layout listener that picks the comment font size from the laid-out
 * line count. Tapping the close view or the root layout dismisses the dialog.
 */
package com.sina.weibo.xianzhi.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.imageloader.transform.TopCrop;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.model.CommentInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ImageSizeCalculator;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.view.widget.TaggedImageView;

public final class CommentCardDialog extends Dialog {

    private TextView contentText;
    TextView commentText;
    private TextView authorText;
    private TaggedImageView imageView;
    Context context;
    private MBlogCardInfo cardInfo;
    private CommentInfo commentInfo;
    public RelativeLayout rootLayout;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Chains to the themed constructor first so the style is applied, then stores the data;
     * onCreate runs later and depends on these fields being set.
     */
    private CommentCardDialog(Context context, MBlogCardInfo cardInfo, CommentInfo commentInfo) {
        this(context);
        this.cardInfo = cardInfo;
        this.commentInfo = commentInfo;
        this.context = context;
    }

    private CommentCardDialog(Context context) {
        super(context, R.style.jv);
    }

    /**
     * Sole way to build the dialog; a null card or comment is accepted, but onCreate then leaves
     * every view unfilled and unwired.
     */
    public static CommentCardDialog create(Context context, MBlogCardInfo cardInfo, CommentInfo commentInfo) {
        return new CommentCardDialog(context, cardInfo, commentInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.TOP);
        setContentView(R.layout.dp);
        int contentHeight = ScreenUtils.getContentHeight(context);
        int contentWidth = ScreenUtils.getScreenWidth(context);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        WindowManager.LayoutParams laParams = getWindow().getAttributes();
        laParams.width = contentWidth;
        // Height is the content height minus the status bar minus 284dp; for example, content
        // 1800px, status bar 72px and 284dp at density 3 (852px) give 1800 - 72 - 852 = 876px.
        laParams.height = contentHeight - statusBarHeight - ScreenUtils.dpToPx(284.0F);
        getWindow().setAttributes(laParams);
        setCanceledOnTouchOutside(true);

        if (commentInfo != null && cardInfo != null) {
            rootLayout = (RelativeLayout) findViewById(R.id.kq);
            contentText = (TextView) findViewById(R.id.pd);
            commentText = (TextView) findViewById(R.id.p_);
            authorText = (TextView) findViewById(R.id.pc);
            imageView = (TaggedImageView) findViewById(R.id.eg);

            StringBuilder contentBuilder = new StringBuilder();
            // The quoted text reads "@name:" then a media marker; the video marker wins when both
            // video and images exist, and no marker is added when there are no images.
            contentBuilder.append("@" + cardInfo.userInfo.screenName + ":");
            if (cardInfo.cardVideoInfo != null) {
                contentBuilder.append("[视频]");
            } else if (cardInfo.cardImages != null && cardInfo.cardImages.size() > 0) {
                contentBuilder.append("[图片]");
            }
            // Order matters: plain text becomes a spannable, URL spans go on that, then emoticons
            // are replaced in the result before it is set, so the emoticons cover the whole
            // prefixed text.
            SpannableString contentSpannableString = TextSpanHelper.toSpannable(context, contentBuilder.toString() + cardInfo.text);
            Spannable contentSpannable = TextSpanHelper.applyUrlSpans(contentText, contentSpannableString, cardInfo.urlStructList);
            EmotionSpanner.replaceEmoticons(context, contentSpannable, 0, contentSpannable.length(), contentText);
            contentText.setText(contentSpannable);
            // The first text set here has no emoticon spans; the layout listener below measures
            // this version, then sets the emoticon version.
            SpannableString spannableString = new SpannableString(commentInfo.text);
            if (TextUtils.isEmpty(spannableString)) {
                commentText.setVisibility(View.GONE);
            } else {
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(spannableString);
            }

            if (!commentInfo.text.isEmpty()) {
                commentText.setVisibility(View.VISIBLE);
            } else {
                commentText.setVisibility(View.GONE);
            }
            authorText.setText("—— @" + commentInfo.userName);

            // Loads originUrl with default options; the block further down loads desUrl into the
            // same view with its own options and size.
            if (commentInfo.cardImage != null) {
                imageView.setVisibility(View.VISIBLE);
                ImageManager.getInstance().loadWithListener(context, commentInfo.cardImage.originUrl, imageView, ImageConfig.getInstance().getDefaultOptions());
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Captured as final so the anonymous listener can reach it.
            final SpannableString finalSpannableString = spannableString;
            // Shrinks the comment font as the number of laid-out lines grows
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Line count comes from the first layout pass; for example, 3 lines gives 20dp
                    // and 6 lines gives 15dp.
                    if (commentText.getLineCount() <= 2) {
                        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);

                    } else if (commentText.getLineCount() == 3) {
                        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);

                    } else if (commentText.getLineCount() == 4) {
                        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);

                    } else {
                        commentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
                    }
                    EmotionSpanner.replaceEmoticons(context, finalSpannableString, 0, finalSpannableString.length(), commentText);
                    commentText.setText(finalSpannableString);
                    // Removing the listener keeps it to one run; otherwise the size change and
                    // setText would trigger another layout and pick the size again from the new
                    // line count.
                    commentText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            commentText.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

            findViewById(R.id.kr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            if (commentInfo.cardImage == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                CardImage cardImage = commentInfo.cardImage;
                int originWidth = cardImage.originWidth;
                int originHeight = cardImage.originHeight;

                // The first array element is used as the width and the second as the height; both
                // are worked out from the image's original dimensions.
                int calcSize[] = ImageSizeCalculator.calculateImageSize(context, originWidth, originHeight);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                layoutParams.width = calcSize[0];
                layoutParams.height = calcSize[1];
                imageView.setLayoutParams(layoutParams);

                imageView.setIsGif(cardImage.isTypeThree());
                imageView.setIsLongPic(cardImage.isTypeOneOrTwo());
                imageView.setIsFullScreen(cardImage.isTypeFour());

                // Only type-two images get a TopCrop transformation; every other type is loaded
                // with a plain builder.
                if (cardImage.isTypeTwo()) {
                    ImageOptions.Builder builder = ImageConfig.newBuilder();
                    builder.transformation = new TopCrop(context);
                    ImageOptions options = builder.build();
                    ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, imageView, options);
                } else {
                    ImageOptions options = ImageConfig.newBuilder().build();
                    ImageManager.getInstance().loadWithListener(context, cardImage.desUrl, imageView, options);
                }
            }
        }
    }
}
