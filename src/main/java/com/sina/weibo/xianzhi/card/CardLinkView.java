/*
 * Link preview card: below the common microblog frame it shows an image and a title from the
 * post's linkInfo and opens the link's URL on tap. The tap listener is attached once, when the
 * layout is built. Each bind shows or hides the container depending on whether linkInfo exists.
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

public class CardLinkView extends BaseWeiboCardView {

    private ImageView linkHeaderView;
    private TextView linkTitleView;

    private RelativeLayout rlLinkContainer;

    public CardLinkView(Context context) {
        super(context);
    }

    public CardLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initWeiboLayout() {
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), R.layout.b7, rootLinearLayout);
        linkHeaderView = (ImageView) findViewById(R.id.dt);
        linkTitleView = (TextView) findViewById(R.id.oh);
        rlLinkContainer = (RelativeLayout) findViewById(R.id.ko);
        rlLinkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the outer cardInfo at tap time, not the card from the bind that attached
                // the listener. The container is GONE when linkInfo is null, so a tap only arrives
                // with a link present. Each tap also logs action 2930.
                UrlUtil.openUrl(XianzhiApplication.getCurrentActivity(), cardInfo.linkInfo.linkUrl, 0);
                ActLogUtils.logAction(new CustomActionLog("2930"));
            }
        });
    }


    @Override
    protected void updateWeiboView(MBlogCardInfo cardInfo) {
        PageInfo linkInfo = cardInfo.linkInfo;
        if (linkInfo != null) {
            rlLinkContainer.setVisibility(VISIBLE);
            //设置图片
            ImageOptions options = ImageConfig.getInstance().getDefaultOptions();
            ImageManager.getInstance().loadWithListener(context, linkInfo.imageUrl, linkHeaderView, options);
            linkTitleView.setText(linkInfo.title);
        } else {
            rlLinkContainer.setVisibility(GONE);
        }
    }

    /**
     * CardForwardView calls this with a colour resource id, which is resolved through the view's
     * Resources.
     */
    public void setLinkContainerBackground(int res) {
        rlLinkContainer.setBackgroundColor(getResources().getColor(res));
    }
}
