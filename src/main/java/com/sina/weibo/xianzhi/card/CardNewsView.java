/*
 * News preview card: below the common microblog frame it shows an image, a title and a summary
 * from the post's newsInfo, and on tap it opens the news URL and logs action 2930. Each bind hides
 * the container when newsInfo is null. Otherwise the summary text is set only after the title has
 * been laid out.
 */
package com.sina.weibo.xianzhi.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.PageInfo;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.UrlUtil;

public class CardNewsView extends BaseWeiboCardView {

    private ImageView newsImageView;
    private TextView newsTitleView;
    private TextView newsContentView;

    private RelativeLayout llNewsContainer;

    public CardNewsView(Context context) {
        super(context);
    }

    public CardNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.b9, rootLinearLayout);
        newsImageView = (ImageView) findViewById(R.id.du);
        newsTitleView = (TextView) findViewById(R.id.ok);
        newsContentView = (TextView) findViewById(R.id.oj);
        llNewsContainer = (RelativeLayout) findViewById(R.id.gz);
        llNewsContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cardInfo as bound at tap time; the container is GONE whenever newsInfo is
                // null.
                UrlUtil.openUrl(XianzhiApplication.getCurrentActivity(), cardInfo.newsInfo.linkUrl, 0);
                ActLogUtils.logAction(new CustomActionLog("2930"));
            }
        });
    }

    @Override
    protected void updateWeiboView(MBlogCardInfo cardInfo) {
        final PageInfo newsInfo = cardInfo.newsInfo;
        if (newsInfo != null) {
            llNewsContainer.setVisibility(VISIBLE);
            ImageOptions options = ImageConfig.getInstance().getDefaultOptions();
            ImageManager.getInstance().loadWithListener(context, newsInfo.imageUrl, newsImageView, options);
            newsTitleView.setText(newsInfo.title);
            // Title and content share four lines in total
            newsTitleView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the title's line count is read after layout, since before that
                    // getLineCount() returns 0. A one-line title leaves 3 lines for the summary,
                    // and a four-line title leaves 0.
                    int i = 4 - newsTitleView.getLineCount();
                    newsContentView.setMaxLines(i);
                    // newsInfo is captured from this bind, so the summary set here belongs to the
                    // post that started the bind.
                    newsContentView.setText(newsInfo.content2);
                }
            });
        } else {
            llNewsContainer.setVisibility(GONE);
        }
    }

}
