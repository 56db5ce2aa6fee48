/*
 * A compose screen for sharing a content card. It shows the card's image, title and text, takes a
 * comment of up to 500 characters, and sends the card's mid with that comment through a publish
 * request. A text watcher keeps the over-limit label and the publish button's clickability in step
 * with the text, and a keyboard observer lifts the button bar above the soft keyboard. The card
 * arrives as a serializable extra and is read straight away in onCreate. Back shows a reused
 * confirmation dialog, and its confirm button finishes the activity.
 */
package com.sina.weibo.xianzhi.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.request.PublishWeiboRequest;
import com.sina.weibo.xianzhi.util.ImageLoaderFactory;
import com.sina.weibo.xianzhi.util.KeyboardUtil;
import com.sina.weibo.xianzhi.login.LoginHelper;
import com.sina.weibo.xianzhi.sdk.base.AccountHelper;
import com.sina.weibo.xianzhi.sdk.base.BaseActivity;
import com.sina.weibo.xianzhi.sdk.image.ImageDisplayer;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestErrorListener;
import com.sina.weibo.xianzhi.sdk.network.listener.RequestSuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.util.ToastUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

import java.util.HashMap;

public class ShareToWBActivity extends BaseActivity {

    private GeneralTitleView titleView;

    EditText contentEditText;

    Button publishButton;

    RelativeLayout publishButtonContainer;

    TextView exceedCountView;

    /**
     * 500 minus the current text length; it turns negative once the limit is passed.
     */
    int remainingCount;

    /**
     * Captured when publish is tapped, before the login check.
     */
    String content;

    MBlogCardInfo cardInfo;

    private ImageView cardImageView;

    private TextView cardTitleView;

    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_weibo);

        // Read without a null check; every card field used below comes from this object.
        cardInfo = (MBlogCardInfo) getIntent().getSerializableExtra("weibo_cardinfo");

        titleView = (GeneralTitleView) findViewById(R.id.gt_share_to_weibo_titleview);

        contentEditText = (EditText) findViewById(R.id.et_share_to_weibo_content);

        publishButton = (Button) findViewById(R.id.btn_share_to_weibo);

        publishButtonContainer = (RelativeLayout) findViewById(R.id.rl_btn_share_to_weibo);

        exceedCountView = (TextView) findViewById(R.id.tv_share_to_weibo_exceed_num);

        cardImageView = (ImageView) findViewById(R.id.im_weibo_share);

        cardTitleView = (TextView) findViewById(R.id.tv_weibo_share_title);

        tvContent = (TextView) findViewById(R.id.tv_weibo_share_content);

        titleView.setBackBtnImageResource(R.drawable.navigationbar_icon_back_withtext_normal);
        titleView.setTitleName("转发至微博");
        // The back icon goes through onBackPressed, so it also asks for confirmation.
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // add image card
        if (cardInfo.cardImages != null && cardInfo.cardImages.size() > 0) {
            // Image priority is the first card image, then the video cover, then the launcher icon
            // with a null URL.
            ImageDisplayer.getInstance().displayImage(this, cardInfo.cardImages.get(0).desUrl, cardImageView, ImageLoaderFactory.defaultImageRes);
        } else if (cardInfo.cardVideoInfo != null) {
            ImageDisplayer.getInstance().displayImage(this, cardInfo.cardVideoInfo.imgUrl, cardImageView, ImageLoaderFactory.defaultImageRes);
        } else {
            ImageDisplayer.getInstance().displayImage(this, null, cardImageView, new int[] {R.mipmap.ic_launcher} );
        }

        // topicCardInfo is dereferenced directly, so the card must carry it.
        cardTitleView.setText(cardInfo.topicCardInfo.title);

        tvContent.setText(cardInfo.text);

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the user is not logged in, the method returns after starting login, so
                // nothing is sent. The user must tap publish again afterwards.
                content = contentEditText.getText().toString();

                // 用户没有登陆，则直接弹出登录界面
                if (!AccountHelper.isLoggedIn()) {
                    LoginHelper.startLogin(ShareToWBActivity.this);
                    return;
                }

                ToastUtil.showLoading(ShareToWBActivity.this, "发布中");
                // The request body carries only the card's mid and the typed comment, which may be
                // empty.
                HashMap<String, String> contentMap = new HashMap<>();
                contentMap.put("mid", cardInfo.mid);
                contentMap.put("text", content);
                PublishWeiboRequest request = new PublishWeiboRequest(contentMap);
                request.send(new RequestSuccessListener() {
                    @Override
                    public void onSuccess(Object response) {
                        // On success the screen shows a toast and closes. On error it shows a
                        // toast and stays open with the text kept, so publish can be tapped again.
                        ToastUtil.showSuccess(ShareToWBActivity.this, getResources().getString(R.string.share_success));
                        ShareToWBActivity.this.finish();
                    }
                }, new RequestErrorListener() {
                    @Override
                    public void onError(NetError error) {
                        ToastUtil.showError(ShareToWBActivity.this, getResources().getString(R.string.share_fail));
                    }
                });

            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Example: 503 characters gives -3, which is shown in the label and disables the
                // button. Exactly 500 gives 0 and keeps the button enabled.
                remainingCount = 500 - contentEditText.getText().toString().length();
                if (remainingCount >= 0) {
                    // INVISIBLE rather than GONE keeps the label's space in the layout.
                    exceedCountView.setVisibility(View.INVISIBLE);
                    publishButton.setTextColor(getResources().getColor(R.color.topic_publish_btn_canclick));
                    publishButton.setClickable(true);
                } else {
                    exceedCountView.setVisibility(View.VISIBLE);
                    exceedCountView.setText("" + remainingCount);
                    publishButton.setTextColor(getResources().getColor(R.color.topic_publish_btn_cantclick));
                    publishButton.setClickable(false);
                }
            }
        });

        KeyboardUtil.observeKeyboard(this, new KeyboardUtil.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
                // New params replace the layout's own. They pin the bar to the bottom with a
                // bottom margin equal to the keyboard height, so it sits just above the keyboard.
                RelativeLayout.LayoutParams keyboardParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                keyboardParam.setMargins(0,0,0,keyboardHeight);
                publishButtonContainer.setLayoutParams(keyboardParam);
            }

            @Override
            public void onKeyboardHidden() {
                // The same params with a zero margin return the bar to the screen bottom.
                RelativeLayout.LayoutParams keyboardParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                keyboardParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                keyboardParam.setMargins(0,0,0,0);
                publishButtonContainer.setLayoutParams(keyboardParam);
            }
        });
    }

    private Dialog exitDialog;

    /**
     * super is not called, so the back key never closes the screen on its own; only the dialog's
     * confirm button does.
     */
    @Override
    public void onBackPressed() {

        // The dialog is built on the first back press and reused afterwards.
        if (exitDialog == null) {
            CommonDialog.Builder dlgBuilder = new CommonDialog.Builder(context);

            dlgBuilder.message = "是否确认退出本次编辑";

            exitDialog = dlgBuilder.setCancelListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the dialog, leaving the edit and its text in place.
                    dialog.dismiss();
                }
            }).setConfirmButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ShareToWBActivity.this.finish();
                }
            }).create();
        }

        exitDialog.show();
    }
}
