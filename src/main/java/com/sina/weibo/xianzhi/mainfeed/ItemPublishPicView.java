/*
 * Renders one picture cell from a PicItemBean's path. A path equal to the string "pic_add_icon"
 * shows a fixed drawable and hides the delete icon. Any other path is handed to ImageManager to
 * load into the picture view, and the delete icon is shown. The views are looked up once in
 * initLayout and reused on every update.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;

import java.util.List;

public class ItemPublishPicView extends BaseCardView<PicItemBean> {

    private static final String TAG = ItemPublishPicView.class.getSimpleName();

    private ImageView       ivPic;
    private ImageView       ivDelete;

    private List<Uri>       uriList;
    private List<String>    pathList;

    public ItemPublishPicView(Context context) {
        super(context);
        this.context = context;
        inflate(getContext(), R.layout.dc, this);
    }

    /**
     * Keeps the caller's lists by reference, after the one-argument constructor has inflated the
     * layout.
     */
    public ItemPublishPicView(Context context, List<Uri> uriList, List<String> pathList) {
        this(context);
        this.pathList = pathList;
        this.uriList = uriList;
    }

    @Override
    protected void initLayout() {
        ivPic = (ImageView) findViewById(R.id.fc);
        ivDelete = (ImageView) findViewById(R.id.em);
        ivDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void updateView(CardData cardData) {
        // Reads the path from cardInfo, not from the cardData argument. A null path is not equal
        // to "pic_add_icon", so it falls through to the loading branch.
        if (TextUtils.equals(cardInfo.path, "pic_add_icon")) {
            ivPic.setImageDrawable(ResourceUtil.getDrawable2(R.drawable.hp));
            ivDelete.setVisibility(View.GONE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ImageManager.getInstance().loadWithListener(context, cardInfo.path, ivPic, ImageConfig.getInstance().getDefaultOptions());
        }
    }
}
