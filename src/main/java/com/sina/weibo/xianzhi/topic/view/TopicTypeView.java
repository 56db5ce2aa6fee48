/*
 * A clickable card for one TraceTypeInfo that shows its icon and text and, on click, starts the
 * topic flow chosen by the card's to value. Clicking parses the card's comma-separated types and
 * interacts into lists, defaulting each to ["0"], and passes them as extras to the next activity,
 * either at once or after an amount is confirmed in AmountInputDialog. Some branches also clear
 * the shared TopicUserHolder.users selection before leaving.
 */
package com.sina.weibo.xianzhi.topic.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.imageloader.ImageOptions;
import com.sina.weibo.xianzhi.sdk.model.TraceTypeInfo;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.util.ViewUtil;
import com.sina.weibo.xianzhi.topic.TopicUserHolder;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTrackUserActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTypeActivity;

import java.util.ArrayList;

public class TopicTypeView extends BaseCardView<TraceTypeInfo> {

    private static final int PADDING_TOP = 16; // dp
    private static final int PADDING_BOTTOM = 16; // dp
    private TextView tvTitle;
    private ImageView ivIcon;
    /**
     * Filled on each click by createTopicRequest and read again inside the dialog callbacks, which
     * see the field as it is when the amount is confirmed.
     */
    private ArrayList<String> mTypeSet = new ArrayList<>();
    private ArrayList<String> mBehaviorSet = new ArrayList<>();

    public TopicTypeView(Context context) {
        super(context);
    }

    /**
     * Reads cardInfo.text, so cardInfo must be non-null when this runs; an empty text keeps the
     * title from the layout.
     */
    @Override
    protected void initLayout() {
        inflate(context, R.layout.ee, this);
        ivIcon = (ImageView) findViewById(R.id.el);
        tvTitle = (TextView) findViewById(R.id.q6);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createTopicRequest();
            }
        });
        if (!TextUtils.isEmpty(cardInfo.text))
            tvTitle.setText(cardInfo.text);
        changeMiddleMargin();
    }

    /**
     * Replaces all four icon margins with a bottom margin of PADDING_BOTTOM (16 dp converted to
     * pixels) and zero on the other sides.
     */
    private void changeMiddleMargin() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();

        layoutParams.setMargins(0, 0, 0, ScreenUtils.dpToPx(PADDING_BOTTOM));
        ivIcon.setLayoutParams(layoutParams);

    }

    private static final float TEXT_WIDTH_RATIO = 0.1F;
    private static final float ICON_WIDTH_RATIO = 0.35F;

    private void reSize(View v) {
        int screenWidth = ScreenUtils.getScreenWidth(context);

        int wh = (screenWidth - ScreenUtils.dpToPx(24)) / 2;
        if (wh > 0) {
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = wh;
            layoutParams.height = wh;
            v.setLayoutParams(layoutParams);
        }
        int paddingVertical = wh - ScreenUtils.dpToPx(PADDING_TOP);

        int textSize = (int) (paddingVertical * TEXT_WIDTH_RATIO);
        if (textSize > 0) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        int padding = 0;
        LinearLayout.LayoutParams layoutParams = null;
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        tvTitle.measure(width, height);
        int tHeight = tvTitle.getMeasuredHeight();
        int iconSize = (int) (paddingVertical * ICON_WIDTH_RATIO);

        layoutParams = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();
        if (iconSize > 0) {
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
        }

        int redundancy = paddingVertical - iconSize - tHeight;
        padding = redundancy / 3 - ScreenUtils.dpToPx(PADDING_TOP);
        if (redundancy / 3 > 0) {
            layoutParams.setMargins(0, padding > 0 ? padding : 0, 0, redundancy / 3);
        }
        ivIcon.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        if (padding > 0) {
            titleLayoutParams.setMargins(0, 0, 0, padding);
        }

        tvTitle.setLayoutParams(titleLayoutParams);
    }

    @Override
    protected void updateView(CardData cardData) {
        // The icon is loaded with a fresh options object from ImageConfig.newBuilder() rather than
        // ImageConfig.getInstance().getDefaultOptions(), which the row views use.
        ImageOptions imageOptions = ImageConfig.newBuilder()
                .build();
        ImageManager.getInstance().loadWithListener(context, cardInfo.icon,
                ivIcon, imageOptions);
    }

    /***
     * 处理点击，按卡片类型打开创建话题或追踪用户页面
     */
    private void createTopicRequest() {
        // Repeated taps caught by ViewUtil.isTooFrequent are dropped before any list is built or
        // activity started.
        if (ViewUtil.isTooFrequent()) {
            return;
        }
        //处理类型
        if (!TextUtils.isEmpty(cardInfo.types)) {
            // getStrings returns a new list that replaces the field, while the empty case reuses
            // the existing list, clearing it to hold only "0". Example: types "1,3" gives
            // ["1","3"], while null or "" gives ["0"].
            mTypeSet = getStrings(cardInfo.types);
        } else {
            mTypeSet.clear();
            mTypeSet.add("0");
        }
        if (!TextUtils.isEmpty(cardInfo.interacts)) {
            mBehaviorSet = getStrings(cardInfo.interacts);
        } else {
            mBehaviorSet.clear();
            mBehaviorSet.add("0");
        }

        // The topmost activity starts the next screen; when it is null the click does nothing
        // beyond the parsing above.
        final Activity activity = AppContext.getTopActivity();
        if (activity != null) {
            switch (cardInfo.to) {
                // to = 3 opens TopicCreateActivity at once and empties the shared user selection
                // first.
                case 3:
                    Intent intent = new Intent(activity, TopicCreateActivity.class);
                    intent.putExtra("intent_track_user_default_photo", cardInfo.defaultPhoto);
                    intent.putExtra("topic_type", mTypeSet);
                    intent.putExtra("track_user_behavior", mBehaviorSet);
                    intent.putExtra("topic_source", TopicTypeActivity.class.getSimpleName());
                    TopicUserHolder.users.clear();
                    ActivityUtils.startActivityWithInAnim(activity, intent);
                    break;
                // to = 2 opens TopicTrackUserActivity and leaves TopicUserHolder.users as it is.
                case 2:
                    Intent intent2 = new Intent(activity, TopicTrackUserActivity.class);
                    intent2.putExtra("topic_type", mTypeSet);
                    intent2.putExtra("track_user_behavior", mBehaviorSet);
                    intent2.putExtra("intent_track_user_default_photo", cardInfo.defaultPhoto);
                    intent2.putExtra("topic_source", TopicTypeActivity.class.getSimpleName());
                    ActivityUtils.startActivityWithInAnim(activity, intent2);
                    break;
                // to = 1 asks for an amount first; the confirmed value becomes the only entry of
                // extra_must_key_words, and the user selection is cleared just before the activity
                // starts.
                case 1:
                    AmountInputDialog.presentDialog(activity, new AmountInputDialog.OnAmountConfirmListener() {

                        @Override
                        public void onAmountConfirmed(String amount) {
                            Intent intent3 = new Intent(activity, TopicCreateActivity.class);
                            intent3.putExtra("topic_type", mTypeSet);
                            intent3.putExtra("track_user_behavior", mBehaviorSet);
                            intent3.putExtra("intent_track_user_default_photo", cardInfo.defaultPhoto);
                            intent3.putExtra("topic_source", TopicTypeActivity.class.getSimpleName());
                            ArrayList<String> mustKeyWords = new ArrayList<>();
                            mustKeyWords.add(amount);
                            intent3.putStringArrayListExtra("extra_must_key_words", mustKeyWords);
                            TopicUserHolder.users.clear();
                            ActivityUtils.startActivityWithInAnim(activity, intent3);
                        }

                    });
                    break;
                default:
                    // Any other to value shows the same dialog but sends no topic_source extra and
                    // does not clear TopicUserHolder.users.
                    AmountInputDialog.presentDialog(activity, new AmountInputDialog.OnAmountConfirmListener() {

                        @Override
                        public void onAmountConfirmed(String amount) {
                            Intent intent3 = new Intent(activity, TopicCreateActivity.class);
                            intent3.putExtra("topic_type", mTypeSet);
                            intent3.putExtra("track_user_behavior", mBehaviorSet);
                            intent3.putExtra("intent_track_user_default_photo", cardInfo.defaultPhoto);
                            ArrayList<String> mustKeyWords = new ArrayList<>();
                            mustKeyWords.add(amount);
                            intent3.putStringArrayListExtra("extra_must_key_words", mustKeyWords);
                            ActivityUtils.startActivityWithInAnim(activity, intent3);
                        }

                    });
                    break;
            }
        }
    }

    /**
     * Splits on commas with String.split, which keeps leading and inner empty entries but drops
     * trailing ones: "1,,2," gives ["1","","2"], "" gives [""], and null gives an empty list.
     * Entries are not trimmed, so "1, 2" yields " 2".
     */
    public static ArrayList<String> getStrings(String typeString) {
        ArrayList<String> types = new ArrayList<>();
        if (typeString != null) {
            String typeArray[] = typeString.split(",");
            for (String type : typeArray) {
                types.add(type);
            }
        }
        return types;
    }
}
