/*
 * Binds a weibo card's body text into a collapsible text view with a "全文"/"收起" toggle. bindCard
 * picks the source text: the video summary, the text with a leading @name: prefix removed, or the
 * plain text. It then adds URL spans and emoticons and caps the lines through getMaxLines. When
 * truncation is detected, at bind time or later through the ellipsis listener, one line is given
 * up and the toggle is shown; the toggle's label doubles as the expanded or collapsed state.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.view.textview.ClickableMovementMethod;
import com.sina.weibo.xianzhi.view.textview.EllipsisTextView;
import com.sina.weibo.xianzhi.view.textview.SpannableEllipseTextView;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CardTextBinder {
    /** 当前展示的微博信息实体.*/
    private MBlogCardInfo cardInfo;
    private int pageId;

    /** 父布局容器.*/
    BaseWeiboCardView parentCard;

    /** 正文区域布局.*/
    protected View contentLayout;
    SpannableEllipseTextView contentView;
    TextView expandButton;
    CharSequence contentText;
    Context context;
    private ExpandClickListener expandListener;

    public CardTextBinder(final BaseWeiboCardView parentCard) {
        this.parentCard = parentCard;
        context = parentCard.getContext();
        // 初始化布局.
        contentLayout = parentCard.findViewById(R.id.h2);
        contentView = (SpannableEllipseTextView) contentLayout.findViewById(R.id.ol);
        expandButton = (TextView) contentLayout.findViewById(R.id.of);
        contentView.setEllips("");
        // Taps on the body expand or collapse when the toggle is showing; otherwise they fall
        // through to the card's own click handling.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandButton.getVisibility() == View.VISIBLE) {
                    expandButton.performClick();
                } else {
                    // 交给卡片处理点击.
                    parentCard.performClick();
                }
            }
        });
        contentView.setOnEllipsisListener(new EllipsisTextView.EllipsisListener() {

            @Override
            public void onEllipsis() {
                // Mirrors the bind-time truncation path in bindCard: the limit drops by one line,
                // for example from 3 to 2 for card type 8 or from 8 to 7 otherwise, and the toggle
                // becomes visible.
                contentView.setMaxLines(getMaxLines() - 1);
                contentView.setPadding(0, 0, 0, ScreenUtils.dpToPx(2.0F));
                expandButton.setVisibility(View.VISIBLE);
            }
        });
        expandListener = new ExpandClickListener();
        expandButton.setOnClickListener(expandListener);
    }

    /** 绑定微博卡片的文本内容.*/
    protected final void bindCard(CardData cardData) {
        // cardData.cardInfo must be an MBlogCardInfo; pageId is kept because getMaxLines and the
        // choice of source text below depend on it.
        cardInfo = (MBlogCardInfo) cardData.cardInfo;
        pageId = cardData.pageId;
        // Empty text or card type 10 hides the whole body region and leaves the text view and
        // toggle as they were.
        if (TextUtils.isEmpty(cardInfo.text) || cardInfo.getCardType() == 10) {
            contentLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (cardInfo.getCardType() == 1) {
                contentView.setPadding(0, 0, 0, 0);
                expandButton.setPadding(0, 0, 0, 0);
            } else {
                contentView.setPadding(0, 0, 0, ScreenUtils.dpToPx(10.0F));
                expandButton.setPadding(0, 0, 0, ScreenUtils.dpToPx(10.0F));
            }
            contentView.setMaxLines(getMaxLines());
            SpannableString spannableString;
            // Card type 8 with a non-empty video summary shows the summary instead of the text,
            // except on page 4100, which always takes the prefix-stripping branch.
            if ((cardInfo.getCardType() == 8) && cardInfo.cardVideoInfo != null
                    && !TextUtils.isEmpty(cardInfo.cardVideoInfo.summary) && pageId != 4100) {
                spannableString = TextSpanHelper.toSpannable(context, cardInfo.cardVideoInfo.summary);
            } else if (pageId == 4100) {
                String content = cardInfo.text;
                // 去掉内容开头的@XXX:前缀.
                if (TextUtils.isEmpty(content)) {
                    content = "";
                } else {
                    // Matches @, one or more letters, digits, '-', '_' or characters in the listed
                    // Unicode range, optional whitespace and a colon. For "@abc: hi" the match
                    // spans 0 to 5, so the text becomes " hi". A first match not at index 0 is
                    // left alone, and a text that is only the prefix (end equals length) is kept
                    // whole.
                    String pattern = "@[-_a-zA-Z0-9\u4e00-\u9fa5]+\\s*:";
                    Pattern patterObject = Pattern.compile(pattern);
                    Matcher matcher = patterObject.matcher(content);
                    boolean result = matcher.find();
                    if (result) {
                        int start = matcher.start();
                        int end = matcher.end();
                        if (start == 0 && end >= 0 && end < content.length()) {
                            content = content.substring(end);
                        }
                    }
                }
                spannableString = TextSpanHelper.toSpannable(context, content);
            } else {
                spannableString = TextSpanHelper.toSpannable(context, cardInfo.text);
            }
            Spannable message = TextSpanHelper.applyUrlSpans(contentView, spannableString, cardInfo.urlStructList);
            // 替换表情.
            EmotionSpanner.replaceEmoticons(context, message, 0, message.length(), contentView);
            contentText = message;
            contentView.setContentText(contentText);
            contentView.setMovementMethod(ClickableMovementMethod.getInstance());
            // Covers truncation already known at bind time; otherwise the toggle is hidden, and
            // the ellipsis listener can still show it after layout.
            if (contentView.isEllipsis()) {
                contentView.setMaxLines(getMaxLines() - 1);
                contentView.setPadding(0, 0, 0, ScreenUtils.dpToPx(2.0F));
                expandButton.setVisibility(View.VISIBLE);
            } else {
                expandButton.setVisibility(View.GONE);
            }
            // Every bind resets the toggle to the collapsed label, because ExpandClickListener
            // reads this label as the current state.
            expandButton.setText("全文");
        }
    }
    
    private final class ExpandClickListener implements View.OnClickListener{

        @Override
        public final void onClick(View view) {
            if (view.getId() == expandButton.getId()) {
                // Expanding lifts the cap to Integer.MAX_VALUE; collapsing restores getMaxLines()
                // - 1, the same reduced limit used once truncation was detected.
                if (TextUtils.equals("全文", expandButton.getText())) {
                    expandButton.setText("收起");
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setContentText(contentText);
                } else {
                    expandButton.setText("全文");
                    contentView.setMaxLines(getMaxLines() - 1);
                    contentView.setContentText(contentText);
                    // After collapsing, the card may sit partly above the visible area. The list
                    // is then scrolled to the card's position, leaving offset pixels above it: 0
                    // on page 4099, otherwise 36 dp plus the R.dimen.el height.
                    if (parentCard.getParent() instanceof SwipeRecyclerView) {
                        // 回退到列表中的item未完全暴露在屏幕上.
                        int offset;
                        if (parentCard.getPageID() == 4099) {
                            offset = 0;
                        } else {
                            int titleHeight = ScreenUtils.dpToPx(36.0F)
                                    + (int) ResourceUtil.getDimension2(R.dimen.el);
                            offset = titleHeight;
                        }
                        boolean scroll = shouldScrollToPositionWithOffset(parentCard, offset);
                        if (scroll) {
                            ((SwipeRecyclerView) parentCard.getParent()).scrollToPositionWithOffset(parentCard.position,
                                    offset);
                        }
                    }
                }
                Rect rect = new Rect();
                parentCard.getLocalVisibleRect(rect);
                StringBuilder sb = new StringBuilder();
                sb.append("parentCard local rect top is ").append(rect.top).append(" left is ").append(rect.left)
                        .append(" bottom is ").append(rect.bottom).append(" right is ").append(rect.right);
                // Records action log code 2934 after either toggle.
                ActLogUtils.logAction(new CustomActionLog("2934"));
            }
        }
        
    }

    /** 判断卡片顶部是否被状态栏和标题栏遮挡. */
    private boolean shouldScrollToPositionWithOffset(View card, int offset) {
        // Returns true when the card's top on screen lies above the status bar height plus
        // R.dimen.ei plus offset. For example, with a 24 px status bar, a 48 px bar and offset 0,
        // a card whose top is at y = 50 scrolls because 50 < 72. A null card never scrolls.
        boolean scroll = false;
        if (card != null) {
            float barHeight = ResourceUtil.getDimension2(R.dimen.ei);
            int top = (int) (ScreenUtils.getStatusBarHeight(context) + barHeight);
            int[] location = new int[2];
            card.getLocationOnScreen(location);
            if (location[1] < top + offset) {
                scroll = true;
            }
        }
        return scroll;
    }

    /**
     * 返回正文在收起状态下的最大显示行数.
     */
    final int getMaxLines() {
        // Before any bind, or on page 4100, the text is uncapped, and subtracting one then gives
        // Integer.MAX_VALUE - 1 with no overflow. Card type 8 is capped at 3 lines and every other
        // type at 8.
        if (cardInfo == null || pageId == 4100 ) {
            return Integer.MAX_VALUE;
        } else {
            if (cardInfo.getCardType() == 8) {
                return 3;
            } else {
                return 8;
            }
        }
    }
}
