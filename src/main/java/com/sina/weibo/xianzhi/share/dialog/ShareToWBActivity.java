/*
 * Composes a repost or new post to Weibo from a card passed in the intent, with optional mention
 * and emotion insertion. The intent extra "weibo_cardinfo" or "weibo_sharecontent" decides three
 * things: the preview shown, which request class the publish button builds, and which ids
 * buildParams adds. A TextWatcher keeps a 500-character count and puts the cursor back after
 * programmatic setText calls. It reads pendingCursor, which insertEmotionIntoInput sets, and the
 * cursorPosition it saved itself. The contact picker result comes back through onActivityResult
 * with request code 10023 and is inserted as an "@name " span.
 */
package com.sina.weibo.xianzhi.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.contact.ContactActivity;
import com.sina.weibo.xianzhi.detail.view.EmotionSelectorContainer;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.manager.RemoteFetcher;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.model.TopicCollectionInfo;
import com.sina.weibo.xianzhi.sdk.network.JsonObjectRequest;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.share.content.ShareContent;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BasicDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareToWBActivity extends BaseActivity {

    private GeneralTitleView titleView;
    EditText inputEditText;
    private ImageView atButton;
    private EmotionSelectorContainer emotionContainer;
    RelativeLayout bottomLayout;
    private RelativeLayout cardContainer;
    TextView countText;
    /**
     * 500 minus the input length. It goes negative once the text exceeds the limit.
     */
    int remainingCount;
    /**
     * Snapshot of the input taken when publish is tapped; buildParams sends it as "text".
     */
    String content;
    BaseCardInfo cardInfo;
    private ImageView thumbImage;
    private TextView titleText;
    private TextView contentText;
    ShareContent shareContent;
    /**
     * beforeText and changedText are compared in afterTextChanged. When they are equal, the edit
     * changed no characters, so the saved cursor is restored.
     */
    String beforeText;
    String changedText;
    /**
     * Selection start recorded in beforeTextChanged, before the edit is applied.
     */
    int cursorPosition;
    /**
     * Cursor target set by insertEmotionIntoInput for the next afterTextChanged. -1 means none is
     * pending, and the watcher resets it to -1 once used.
     */
    int pendingCursor = -1;
    /**
     * Built on the first back press and reused afterwards.
     */
    private Dialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        cardInfo = (BaseCardInfo) getIntent().getSerializableExtra("weibo_cardinfo");
        shareContent = (ShareContent) getIntent().getSerializableExtra("weibo_sharecontent");

        titleView = (GeneralTitleView) findViewById(R.id.d2);
        inputEditText = (EditText) findViewById(R.id.ci);
        bottomLayout = (RelativeLayout) findViewById(R.id.kk);
        countText = (TextView) findViewById(R.id.sh);
        thumbImage = (ImageView) findViewById(R.id.da);
        titleText = (TextView) findViewById(R.id.tv);
        contentText = (TextView) findViewById(R.id.tu);

        titleView.setBackBtnImageResource(R.drawable.h4);
        titleView.setTitleName("转发至微博");
        titleView.setTitleRightText("发布");
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if (titleView.getTvRight() != null) {
            titleView.getTvRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read before the login check, so the text is captured even when publishing is
                    // refused.
                    content = inputEditText.getText().toString();
                    if (!LoginChecker.isLoggedIn()) {
                        CustomToast.showFailedToast(ShareToWBActivity.this, "请登录");
                        return;
                    }
                    CustomToast.showLoading(ShareToWBActivity.this, "发布中");
                    JsonObjectRequest request = null;
                    // A blog card, or no card with share content present, becomes a repost. A
                    // topic or topic collection becomes a new post. Any other combination builds
                    // no request, so nothing is sent.
                    if (cardInfo instanceof MBlogCardInfo || (cardInfo == null && shareContent != null)) {
                        request = new RepostRequest(buildParams());
                    } else if (cardInfo instanceof TopicCardInfo || cardInfo instanceof TopicCollectionInfo) {
                        request = new UpdateRequest(buildParams());
                    }
                    if (request != null) {
                        request.execute(new SuccessListener() {
                            @Override
                            public void onSuccess(Object response) {
                                CustomToast.showSuccessToast(ShareToWBActivity.this, "分享成功");
                                // After a successful post, notices are refreshed with argument 1
                                // before the screen closes.
                                new RemoteFetcher().loadNotices(1);
                                finish();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(NetError error) {
                                CustomToast.showErrorToast(ShareToWBActivity.this, "分享失败");
                            }
                        });
                    }
                }
            });
        }

        atButton = (ImageView) findViewById(R.id.fn);
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The contact screen is started from the application's current activity. Only the
                // activity that launched it receives the 10023 result.
                Activity activity = XianzhiApplication.getCurrentActivity();
                if (activity != null) {
                    activity.startActivityForResult(new Intent(activity,ContactActivity.class),10023);
                    activity.overridePendingTransition(R.anim.o, R.anim.p);//启动动画
                }
            }
        });

        emotionContainer = (EmotionSelectorContainer) findViewById(R.id.cc);
        emotionContainer.setEmotionPanelVisible(true);

        emotionContainer.setEmotionSelectListener(new EmotionSelectorContainer.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                // Inserts the emotion's chsName text, which insertEmotionIntoInput then turns into
                // emoticon spans.
                insertEmotionIntoInput(emotion.chsName);
            }
        });

        cardContainer = (RelativeLayout) findViewById(R.id.k5);
        // The preview follows the card type. A blog card shows its first image, else its video
        // cover, else the launcher icon. A topic card hides the preview and moves the input down
        // 46dp. Bare share content shows its title, its content and a fixed avatar image.
        if (cardInfo instanceof MBlogCardInfo) {
            cardContainer.setVisibility(View.VISIBLE);
            MBlogCardInfo mBlogCardInfo = (MBlogCardInfo)cardInfo;
            if (mBlogCardInfo.cardImages != null && mBlogCardInfo.cardImages.size() > 0) {
                ImageManager.getInstance().loadWithListener(this, mBlogCardInfo.cardImages.get(0).desUrl, thumbImage, ImageConfig.getInstance().getDefaultOptions());
            } else if (mBlogCardInfo.cardVideoInfo != null) {
                ImageManager.getInstance().loadWithListener(this, mBlogCardInfo.cardVideoInfo.imgUrl, thumbImage, ImageConfig.getInstance().getDefaultOptions());
            } else {
                thumbImage.setImageResource(R.mipmap.ic_launcher);
            }
            if (mBlogCardInfo.topicCardInfo != null) {
                titleText.setText(mBlogCardInfo.topicCardInfo.title);
            }
            contentText.setText(mBlogCardInfo.text);
        } else if (cardInfo instanceof TopicCardInfo) {
            cardContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = ScreenUtils.dpToPx(46.0F);
            inputEditText.setLayoutParams(lp);
        } else if (cardInfo == null && shareContent != null) {
            cardContainer.setVisibility(View.VISIBLE);
            titleText.setText(shareContent.getTitle());
            contentText.setText(shareContent.getContent());
            String url = "http://images.example/crop.0.0.144.144.1024/default_avatar.jpg";
            ImageManager.getInstance().loadWithListener(this, url, thumbImage, ImageConfig.getInstance().getDefaultOptions());
        }

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ShareToWBActivity.this.beforeText = s.toString();
                ShareToWBActivity.this.cursorPosition = ShareToWBActivity.this.inputEditText.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ShareToWBActivity.this.changedText = s.toString();
                ShareToWBActivity.this.inputEditText.setCursorVisible(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                ShareToWBActivity.this.remainingCount = 500 - ShareToWBActivity.this.inputEditText.getText().toString().length();
                // Example: setText with identical text gives equal before and after strings, so
                // the old cursor comes back if it still fits. Otherwise a pending emotion cursor
                // within bounds is applied once.
                if (TextUtils.equals(ShareToWBActivity.this.beforeText, ShareToWBActivity.this.changedText)
                        && ShareToWBActivity.this.cursorPosition <= s.length()) {
                    ShareToWBActivity.this.inputEditText.setSelection(ShareToWBActivity.this.cursorPosition);
                } else if (ShareToWBActivity.this.pendingCursor >= 0
                        && ShareToWBActivity.this.pendingCursor <= s.length()) {
                    ShareToWBActivity.this.inputEditText.setSelection(ShareToWBActivity.this.pendingCursor);
                    ShareToWBActivity.this.pendingCursor = -1;
                }
                ShareToWBActivity.this.inputEditText.setCursorVisible(true);
                // The counter stays hidden at or under 500 characters. At 503 characters it shows
                // "-3".
                if (ShareToWBActivity.this.remainingCount >= 0) {
                    ShareToWBActivity.this.countText.setVisibility(View.INVISIBLE);
                } else {
                    ShareToWBActivity.this.countText.setVisibility(View.VISIBLE);
                    ShareToWBActivity.this.countText.setText(ShareToWBActivity.this.remainingCount+"");
                }
            }
        });
        //监听软键盘显示,动态调整底部栏位置
        KeyboardUtil.registerKeyboardListener(this, new KeyboardUtil.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Keeps the bottom bar pinned to the parent's bottom. Its bottom margin equals the
                // keyboard height, so it sits just above the keyboard.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, height);
                ShareToWBActivity.this.bottomLayout.setLayoutParams(lp);
            }
            @Override
            public void onKeyboardHidden() {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.setMargins(0, 0, 0, 0);
                ShareToWBActivity.this.bottomLayout.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not OK, and a 10023 result without a contact, both return early. In
        // those cases the emotion panel and keyboard are not restored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10023) {
                // ContactActivity must return the chosen TopicUser as a serializable extra under
                // "intent_contact_obj".
                TopicUser contact = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if(contact == null){
                    return;
                }
                String name = contact.screenName;
                insertUserAtBefore(name);
            }
            emotionContainer.setEmotionPanelVisible(true);
            inputEditText.requestFocus();
            KeyboardUtil.showSoftInput(ShareToWBActivity.this, inputEditText);
        }
    }

    /**
     * 在编辑框中输入 "@名称"
     * @param name 名称
     */
    private void insertUserAtBefore(String name){
        // Null input or an empty name does nothing.
        if (ShareToWBActivity.this.inputEditText != null && !TextUtils.isEmpty(name)) {
            CharSequence sameType = ShareToWBActivity.this.inputEditText.getText();
            //判断最后字符是否为 "@"
            if (sameType.length() > 0 &&
                sameType.charAt(sameType.length() - 1) == '@')
            {
                //截取最后一字符（@）
                sameType = sameType.subSequence(0, sameType.length() - 1);
            }
            //"@"+名称+" "（空格）
            Spannable span = TextSpanHelper.toSpannable(ShareToWBActivity.this, "@" + name + " ");
            // The selection is taken from the untrimmed text but compared with the trimmed length.
            // Example: "hi @" with the cursor at 4 becomes "hi " of length 3, so the span is
            // appended, giving "hi @Bob " with the cursor at 8.
            int index = ShareToWBActivity.this.inputEditText.getSelectionStart();
            SpannableStringBuilder content = new SpannableStringBuilder(sameType);
            int cursor;
            if (index < 0 || index >= sameType.length()) {
                //新增，默认加载引用字符后
                content.append(span);
                cursor = content.length();
            } else {
                //编辑，原有字符中增加，加载指定位
                content.insert(index, span);
                // Example: "ab@" with the cursor at 1 becomes "ab", then "a@Bob b", with the
                // cursor at 1 + 5 = 6.
                cursor = span.length() + index;
            }
            ShareToWBActivity.this.inputEditText.setCursorVisible(false);
            ShareToWBActivity.this.inputEditText.setText(content);
            // The bounds check guards against setText leaving a shorter text than computed.
            // Without it, setSelection would throw for an out-of-range cursor.
            if (cursor >= 0 && cursor <= ShareToWBActivity.this.inputEditText.getText().length()) {
                ShareToWBActivity.this.inputEditText.setSelection(cursor);
                ShareToWBActivity.this.inputEditText.setCursorVisible(true);
            }
        }
    }

    /**
     * 在编辑框中插入表情
     * @param name 表情名称
     */
    private void insertEmotionIntoInput (String name){
        // Null input or an empty name does nothing.
        if (ShareToWBActivity.this.inputEditText != null && !TextUtils.isEmpty(name)) {
            CharSequence sameType = ShareToWBActivity.this.inputEditText.getText();
            SpannableString span = new SpannableString(name);
            int index = ShareToWBActivity.this.inputEditText.getSelectionStart();
            SpannableStringBuilder content = new SpannableStringBuilder(sameType);
            // Example: "abc" with the cursor at 1 and a three-character name "[x]" gives "a[x]bc"
            // with pendingCursor 4. A cursor at the end or unset appends the name and points
            // pendingCursor at the new end.
            if (index >= 0 && index < sameType.length()) {
                content.insert(index, span);
                ShareToWBActivity.this.pendingCursor = span.length() + index;
            } else {
                content.append(span);
                ShareToWBActivity.this.pendingCursor = content.length();
            }
            //根据给定的文本替换表情
            EmotionSpanner.replaceEmoticons(ShareToWBActivity.this, content, index, span.length(),
                    ShareToWBActivity.this.inputEditText);
            // setText fires the TextWatcher, and its afterTextChanged applies pendingCursor. The
            // cursor position set here is not applied directly.
            ShareToWBActivity.this.inputEditText.setText(content);
        }
    }

    /**
     * 构造发送微博参数
     */
    final HashMap<String, String> buildParams() {
        // The branch order matters: a blog card sends "mid" plus any topic "cardid". Topic cards
        // and collections send only "cardid", and bare share content sends its mid. "text" is
        // always added.
        HashMap<String, String> params = new HashMap<String, String>();
        if (cardInfo instanceof MBlogCardInfo) {
            params.put("mid", ((MBlogCardInfo) cardInfo).mid);
            if (((MBlogCardInfo) cardInfo).topicCardInfo != null) {
                params.put("cardid", ((MBlogCardInfo) cardInfo).topicCardInfo.cardId);
            }
        } else if (cardInfo instanceof TopicCardInfo) {
            params.put("cardid",((TopicCardInfo) cardInfo).cardId);
        } else if (cardInfo == null && shareContent != null) {
            params.put("mid", shareContent.getMid());
        } else if (cardInfo instanceof TopicCollectionInfo) {
            params.put("cardid", ((TopicCollectionInfo) cardInfo).cardId);
        }
        params.put("text", content);
        return params;
    }

    /**
     * 转发
     */
    final class RepostRequest extends JsonObjectRequest {
        public RepostRequest(Map<String, String> params) {
            // Constructor argument 0 here differs from the 1 used by UpdateRequest; each class is
            // tied to its own endpoint path.
            super(0, "xz/mblog/repost", params);
        }
    }

    /**
     * 发微博
     */
    final class UpdateRequest extends JsonObjectRequest {
        public UpdateRequest(Map<String, String> params) {
            super(1, "xz/mblog/update", params);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows a confirmation whose confirm button finishes the
        // activity and whose cancel button just closes the dialog.
        if(exitDialog == null){
            BasicDialog.Builder builder = new BasicDialog.Builder(activity);
            builder.message = "是否确认退出本次编辑";
            exitDialog = builder
                    .setCancel(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirm("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create();
        }
        exitDialog.show();
    }

}
