/*
 * Composes and publishes a post to one topic card, made of text with emoticons and @-mentions plus
 * optional pictures. The publish button is enabled or disabled from two places: an adapter
 * observer that reacts to picture changes and a text watcher that enforces a 500-character limit.
 * Publishing with pictures uploads them one at a time through uploadPicture, collecting returned
 * keys in uploadedPicIds, and sends the MblogContributeRequest only after the last upload; without
 * pictures the request goes out at once. Picture selection (request code 1023) and contact
 * selection (request code 10023) both come back through onActivityResult, which replaces the
 * adapter items or inserts a mention. The field content must be filled from the editor before
 * buildParams is called, and pendingCursor carries a cursor position from emotion insertion into
 * the text watcher.
 */
package com.sina.weibo.xianzhi.mainfeed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sina.weibo.xianzhi.api.MblogContributeRequest;
import com.sina.weibo.xianzhi.application.XianzhiApplication;
import com.sina.weibo.xianzhi.contact.ContactActivity;
import com.sina.weibo.xianzhi.detail.view.EmotionSelectorContainer;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;
import com.sina.weibo.xianzhi.helper.TextSpanHelper;
import com.sina.weibo.xianzhi.imageselector.ImageSelector;
import com.sina.weibo.xianzhi.imageselector.MimeType;
import com.sina.weibo.xianzhi.imageselector.config.FileProviderConfig;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;
import com.sina.weibo.xianzhi.imageselector.engine.ImageSelectorFormat;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.base.NetParamHashMap;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BasicDialog;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.upload.FileUploader;
import com.sina.weibo.xianzhi.upload.callback.UploadCallback;
import com.sina.weibo.xianzhi.upload.info.UploadToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TopicPublishActivity extends BaseActivity {
    private String TAG = "TopicPublishActivity";
    GeneralTitleView titleView;
    EditText contentEdit;
    private TextView topicText;
    private RecyclerView recyclerView;
    TopicPicAdapter picAdapter;
    RelativeLayout bottomBar;
    TextView countText;
    private ImageView photoButton;
    private ImageView mentionButton;
    private EmotionSelectorContainer emotionSelector;
    /**
     * Characters left under the 500 limit, recomputed on every text change; a negative value means
     * the text is too long.
     */
    int remainingCount;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private String topicName;
    private Dialog exitDialog;
    private TopicCardInfo topicInfo;
    String content;
    /**
     * Position in picPaths of the next picture to upload; it is incremented before each upload
     * starts, so inside a callback it equals the number of uploads started so far.
     */
    int uploadIndex; //图片上传数量
    /**
     * Keys of uploaded pictures in the order their uploads succeeded; the set drops repeated keys
     * and is cleared at every publish click.
     */
    Set<String> uploadedPicIds = new LinkedHashSet<>();
    /**
     * Non-empty local paths of the pictures for the current publish, rebuilt from the adapter at
     * every publish click.
     */
    List<String> picPaths = new ArrayList();
    /**
     * Cursor position to apply after an emotion insertion; -1 means none. It is set just before
     * setText and consumed and reset by afterTextChanged.
     */
    int pendingCursor = -1;
    /**
     * Snapshots taken by the text watcher: text before and after the change and the cursor before
     * it. They detect a setText that leaves the string unchanged and an '@' just typed.
     */
    String beforeText;
    String changedText;
    int cursorPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.al);

        // The intro dialog appears only while the stored flag is false; the flag is set right
        // after showing, so later launches skip it.
        if (!(Boolean) ManagerProvider.getPrimaryManager().isTopicPublishDialogShowed.value) {
            View customize = getLayoutInflater().inflate(R.layout.ce, null);
            final CommonDialog d = CommonDialog.create(activity, customize);
            // Not cancelable, so only the button inside the custom layout closes it.
            d.setCancelable(false);
            customize.findViewById(R.id.pj)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                           d.dismiss();
                        }
                    });
            d.show();
            ManagerProvider.getPrimaryManager().isTopicPublishDialogShowed.set(true).applyChanges();
        }
        // The topic card passed by the caller under "topicInfo"; its title is shown above the
        // editor and its cardId is sent by buildParams.
        topicInfo = (TopicCardInfo) getIntent().getSerializableExtra("topicInfo");
        topicName = topicInfo.title;
        titleView = (GeneralTitleView) findViewById(R.id.d3);
        titleView.setBackBtnImageResource(R.drawable.h4);
        titleView.setTitleName(ResourceUtil.getString2(R.string.topic_cardinfo_title));
        titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right title text is the publish action; it stays disabled until there is text or a
        // picture.
        titleView.setTitleRightText("发布");
        contentEdit = (EditText) findViewById(R.id.ck);
        topicText = (TextView) findViewById(R.id.sz);
        topicText.setText("投稿给「" + topicName + "」");
        recyclerView = (RecyclerView) findViewById(R.id.k1);
        // Pictures are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        picAdapter = new TopicPicAdapter(activity);
        // The adapter keeps a placeholder item after the selection, so a count above 1 means at
        // least one real picture and enables publish. With no pictures publish is disabled only if
        // the text is also empty; otherwise the text watcher's state stands.
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (picAdapter.getItemCount()>1){
                    titleView.setRightTextColor(ResourceUtil.getColor2(R.color.ff));
                    titleView.setTvRightEnable(true);
                }else{
                    if (TextUtils.isEmpty(contentEdit.getText())){
                        titleView.setRightTextColor(ResourceUtil.getColor2(R.color.fg));
                        titleView.setTvRightEnable(false);
                    }
                }
            }
        };
        picAdapter.registerAdapterDataObserver(adapterObserver);
        recyclerView.setAdapter(picAdapter);
        bottomBar = (RelativeLayout) findViewById(R.id.kl);
        countText = (TextView) findViewById(R.id.sy);

        titleView.setTvRightEnable(false);
        if (titleView.getTvRight()!=null){

            titleView.getTvRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected bundle decides the path: a non-empty "pic_uri_list" means
                    // upload first, and "pic_path_list" supplies the files to upload.
                    List<Uri> selectedPictures = picAdapter.getSelectedBundle().getParcelableArrayList(
                            "pic_uri_list");
                    if (selectedPictures!= null && selectedPictures.size()>0){
                        // Clearing both lists lets a second click after a failed upload start
                        // again from the first picture with no stale keys.
                        picPaths.clear();
                        uploadedPicIds.clear();
                        List<String> pathList = picAdapter.getSelectedBundle().getStringArrayList(
                                "pic_path_list");
                        CustomToast.showLoading(TopicPublishActivity.this, ResourceUtil
                                .getString2(R.string.ii));
                        if (pathList!=null) {
                            // Empty paths are skipped; if none remain a failure toast is shown and
                            // no request is sent.
                            for (String path : pathList) {
                                if (!TextUtils.isEmpty(path)) {
                                    picPaths.add(path);
                                }
                            }
                            // Only the first upload is started here; each success callback in
                            // uploadPicture starts the next one.
                            uploadIndex = 0;
                            if (picPaths.size()>0){
                                uploadPicture(picPaths.get(uploadIndex));//上传第一张图片
                            }else{
                                CustomToast.showFailedToast(activity, ResourceUtil
                                        .getString2(R.string.ih));
                            }
                        }else{
                            CustomToast.showFailedToast(activity, ResourceUtil
                                    .getString2(R.string.ih));
                        }
                    }else{
                        // No pictures: content must be read before buildParams, which then sends
                        // an empty string for pic_ids[].
                        content = contentEdit.getText().toString();
                        CustomToast.showLoading(TopicPublishActivity.this, "发布中");
                        new MblogContributeRequest(buildParams()).execute(new SuccessListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                jsonObject.toString();
                                CustomToast.showSuccessToast(TopicPublishActivity.this, "发布成功");
                                Intent intent = new Intent();
                                // The caller receives RESULT_OK with "publish_result_success" set
                                // to true, and the screen closes.
                                intent.putExtra("publish_result_success",true);
                                TopicPublishActivity.this.setResult(RESULT_OK,intent);
                                TopicPublishActivity.this.finish();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(NetError netError) {
                                // On failure the screen stays open with the text intact so the
                                // user can press publish again.
                                CustomToast.showErrorToast(TopicPublishActivity.this, "发布失败");
                            }
                        });
                    }

                }
            });
        }

        photoButton = (ImageView) findViewById(R.id.fm);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking needs both storage permission groups; when denied nothing happens.
                PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The adapter opens its own picker; the other branch launches
                        // ImageSelector for up to 6 images with camera and preview, and its result
                        // comes back in onActivityResult under request code 1023.
                        if (picAdapter != null) {
                            picAdapter.openPicker();
                        } else {
                            ImageSelector.from(TopicPublishActivity.this)
                                    .choose(MimeType.ofImage())
                                    .showCamera()
                                    .enablePreview()
                                    .fileProvider(new FileProviderConfig("com.sina.weibo.xianzhi.fileprovider"))
                                    .maxCount(6)
                                    .imageLoader(new ImageLoaderAdapter())
                                    .setOnSelectedListener(new ImageSelectConfig.OnImagesSelectedListener() {
                                        @Override
                                        public void onSelected(List<String> pathList) {
                                            StringBuilder stringBuilder = new StringBuilder();
                                            stringBuilder.append("onSelected: pathList=").append(pathList);
                                        }
                                    })
                                    .setCancelCallback(new ImageSelectConfig.CancelCallback() {
                                    })
                                    .gridSize(ImageSelectorFormat.gridSize(TopicPublishActivity.this))
                                    .forResult(1023);
                        }
                    }

                    @Override
                    public void onDenied(Collection<PermissionGroup> collection) {

                    }
                }, PermissionGroup.Storage, PermissionGroup.ReadStorage);
            }
        });

        mentionButton = (ImageView) findViewById(R.id.fn);
        mentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContactPicker();
            }
        });
        // Emotions are inserted as their text name at the cursor and then turned into image spans.
        emotionSelector = (EmotionSelectorContainer) findViewById(R.id.cc);
        emotionSelector.setEmotionPanelVisible(true);
        emotionSelector.setEmotionSelectListener(new EmotionSelectorContainer.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(Emotion emotion) {
                String text = emotion.chsName;
                if (contentEdit != null && !TextUtils.isEmpty(text)) {
                    final CharSequence input = contentEdit.getText();
                    Spannable span = new SpannableString(text);
                    int start = contentEdit.getSelectionStart();
                    SpannableStringBuilder sp = new SpannableStringBuilder(input);
                    // A cursor at the end or unset appends; inserting at the length would give the
                    // same text. For "ab" with cursor 1 and a 7-character name, the text becomes
                    // "a" + name + "b" and pendingCursor is 8.
                    if (start < 0 || start >= input.length()) {
                        sp.append(span);
                        pendingCursor = sp.length();
                    } else {
                        sp.insert(start, span);
                        pendingCursor = start + span.length();
                    }

                    // The range from start over the name's length is handed over for conversion
                    // before the builder is set on the editor.
                    EmotionSpanner.replaceEmoticons(TopicPublishActivity.this, sp,
                            start, span.length(), contentEdit);
                    // setText fires the text watcher, whose afterTextChanged moves the cursor to
                    // pendingCursor.
                    contentEdit.setText(sp);

                }
            }
        });
        countText.setVisibility(View.INVISIBLE);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                beforeText = charSequence.toString();
                // The cursor is read before the change so it can be restored if the text turns out
                // unchanged.
                cursorPosition = contentEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                changedText = charSequence.toString();
                // The cursor stays hidden while the text changes and is shown again at the end of
                // afterTextChanged.
                contentEdit.setCursorVisible(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For 502 characters this gives -2, which is shown in countText and disables
                // publish.
                remainingCount = 500 - contentEdit.getText().toString().length();
                // If the string is unchanged (only spans differ) the old cursor is restored;
                // otherwise a pending emotion cursor is applied once and reset to -1.
                if (TextUtils.equals(beforeText, changedText) && cursorPosition <= editable.length()) {
                    contentEdit.setSelection(cursorPosition);
                } else if (pendingCursor >= 0 && pendingCursor <= editable.length()) {
                    contentEdit.setSelection(pendingCursor);
                    pendingCursor = -1;
                }
                contentEdit.setCursorVisible(true);

                // Empty text disables publish only when there is no real picture, since the
                // placeholder alone gives a count of 1.
                if (remainingCount == 500) {
                    if (picAdapter.getItemCount() <= 1) {
                        countText.setVisibility(View.INVISIBLE);
                        titleView.setRightTextColor(ResourceUtil.getColor2(R.color.fg));
                        titleView.setTvRightEnable(false);
                    }
                } else if (remainingCount >= 0) {
                    countText.setVisibility(View.INVISIBLE);
                    titleView.setRightTextColor(ResourceUtil.getColor2(R.color.ff));
                    titleView.setTvRightEnable(true);
                } else {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText("" + remainingCount);
                    titleView.setRightTextColor(ResourceUtil.getColor2(R.color.fg));
                    titleView.setTvRightEnable(false);
                }
                // The picker opens when the text did not get shorter and its last character is
                // '@'. "hi" to "hi@" opens it; deleting from "hi@x" to "hi@" does not. The check
                // looks at the end of the whole text, not at the cursor.
                if (beforeText != null && changedText != null
                        && changedText.length() > 0
                        && changedText.length() - beforeText.length() >= 0
                        && changedText.length() - 1 >= 0
                        && (changedText.charAt(changedText.length() - 1) == '@')) {
                    openContactPicker();
                }
            }
        });

        // The bottom bar is given new layout params with only ALIGN_PARENT_BOTTOM and a bottom
        // margin equal to the keyboard height, which drops back to zero when the keyboard hides.
        KeyboardUtil.registerKeyboardListener(this, new KeyboardUtil.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.setMargins(0, 0, 0, keyboardHeight);
                bottomBar.setLayoutParams(rl);

            }

            @Override
            public void onKeyboardHidden() {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.setMargins(0, 0, 0, 0);
                bottomBar.setLayoutParams(rl);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only text counts here: with an empty editor the screen closes at once even if pictures
        // were chosen.
        if (TextUtils.isEmpty(contentEdit.getText())) {
            finish();
        } else {
            // The confirm dialog is built on the first back press and reused afterwards.
            if (exitDialog==null) {
                BasicDialog.Builder builder = new BasicDialog.Builder(activity);
                builder.message = "是否确认退出本次编辑";
                exitDialog = builder
                        .setCancel(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setConfirm("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        })
                .create(); }
            exitDialog.show();
        }
    }

    /**
     * Joins the uploaded ids with commas. For {a, b} the loop builds ",a,b" and substring(1) drops
     * the leading comma, giving "a,b". With no pictures the value is the empty string. Ids
     * follow upload order, and repeated keys appear once.
     * content must be set before calling.
     */
    final HashMap<String, String> buildParams() {
        NetParamHashMap paramHashMap = new NetParamHashMap();
        String ids = "";
        if (uploadedPicIds.size()>0) {
            for (String id : uploadedPicIds) {
                ids = ids + ","+id;
            }
            ids = ids.substring(1);
        }
        // The whole comma-joined string is sent as a single value under this key.
        paramHashMap.putParam("pic_ids[]", ids);
        paramHashMap.putParam("cardid",topicInfo.cardId);
        // The nickname is read from the stored user name.
        paramHashMap.putParam("nickname",(String) ManagerProvider.getSecondaryManager().userName.value);
        paramHashMap.putParam("text", content);
        return paramHashMap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled picker also skips the panel, focus and keyboard
        // steps at the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1023) {
                if (recyclerView.getVisibility()!= View.VISIBLE){
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (data != null) {
                    // The returned selection replaces the adapter items, the placeholder is added
                    // after it, and notifyDataSetChanged makes the observer update the publish
                    // button.
                    picAdapter.items = data.getParcelableArrayListExtra("extra_result_selection_item");
                    picAdapter.addPlaceholder();
                    picAdapter.notifyDataSetChanged();
                }

            } else if (requestCode == 10023) {
                // The contact picker returns the chosen user under "intent_contact_obj"; nothing
                // changes when it is absent.
                TopicUser who = (TopicUser) data.getSerializableExtra("intent_contact_obj");
                if (who == null){
                    return;
                }
                if (contentEdit != null){
                    {
                        String author = who.screenName;
                        if (contentEdit != null && !TextUtils.isEmpty(author)) {
                            CharSequence input = contentEdit.getText();
                            // drop the '@' typed to open the contact picker
                            if (input.length() > 0 && input.charAt(input.length() - 1) == '@') {
                                input = input.subSequence(0, input.length() - 1);
                            }
                            // The mention is "@" + screen name + a space. Because the text then
                            // ends in a space, the watcher's '@' check does not reopen the picker.
                            Spannable span = TextSpanHelper.toSpannable(TopicPublishActivity.this,
                                "@" + author + " ");
                            // The selection comes from the editor before the '@' was removed. For
                            // "hi @" with the cursor at 4 and name "bob", 4 is at least the new
                            // length 3, so "@bob " is appended to give "hi @bob " with the cursor
                            // at 8.
                            int start = contentEdit.getSelectionStart();
                            SpannableStringBuilder sp = new SpannableStringBuilder(input);
                            int cursor;
                            if (start < 0 || start >= input.length()) {
                                sp.append(span);
                                cursor = sp.length();
                            } else {
                                sp.insert(start, span);
                                cursor = start + span.length();
                            }
                            // pendingCursor is -1 here, so the watcher does not move the cursor;
                            // the selection is set explicitly after setText.
                            contentEdit.setCursorVisible(false);
                            contentEdit.setText(sp);
                            if (cursor >= 0 && cursor <= contentEdit.getText().length()) {
                                contentEdit.setSelection(cursor);
                                contentEdit.setCursorVisible(true);
                            }
                        }
                    }
                }
            }
            // After either result the emotion panel is shown, the editor takes focus and the soft
            // keyboard opens.
            emotionSelector.setEmotionPanelVisible(true);
            contentEdit.requestFocus();
            KeyboardUtil.showSoftInput(this,contentEdit);
        }
    }

    /**
     * Uploads run one after another, never in parallel. With three paths: upload(p0) sets the
     * index to 1, its success starts p1 (index 2), that success starts p2 (index 3), and the last
     * success finds 3 equal to the size and sends the post with all keys.
     */
    private void uploadPicture(final String path) {
        if (uploadIndex<picPaths.size()) {
            uploadIndex++;
            FileUploader uploader = new FileUploader(path);
            uploader.listener = new UploadCallback() {
                @Override
                public void onSuccess(UploadToken token) {
                    // Only a token with a non-empty key adds an id and moves the chain forward.
                    if (token!=null&&!TextUtils.isEmpty(token.key)){
                        String id = token.key;
                        uploadedPicIds.add(id);
                        if (uploadIndex<picPaths.size()){
                            uploadPicture(picPaths.get(uploadIndex));
                        }else if (uploadIndex==picPaths.size()){
                            CustomToast.dismissLoading();
                            // Text is read only after all uploads succeed, so edits made during
                            // uploading are included.
                            content = contentEdit.getText().toString();
                            CustomToast.showLoading(TopicPublishActivity.this, "发布中");
                            new MblogContributeRequest(buildParams()).execute(new SuccessListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    jsonObject.toString();
                                    CustomToast.showSuccessToast(TopicPublishActivity.this, "发布成功");
                                    Intent intent = new Intent();
                                    intent.putExtra("publish_result_success",true);
                                    TopicPublishActivity.this.setResult(RESULT_OK,intent);
                                    TopicPublishActivity.this.finish();
                                }
                            }, new ErrorListener() {
                                @Override
                                public void onError(NetError netError) {
                                    CustomToast.showErrorToast(TopicPublishActivity.this, "发布失败");
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    CustomToast.dismissLoading();
                    CustomToast.showFailedToast(activity, ResourceUtil
                            .getString2(R.string.ig));
                }
            };
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("当前上传：").append(uploadIndex).append("/").append(picPaths.size());
            uploader.upload();
        }
    }
    /**
     * Static, so the intent is started from the application's current activity, whose
     * onActivityResult receives request code 10023; with no current activity nothing happens. The
     * mention button and a typed '@' both call it.
     */
    static void openContactPicker() {
        Activity currentActivity = XianzhiApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, ContactActivity.class);
            currentActivity.startActivityForResult(intent, 10023);
            currentActivity.overridePendingTransition(R.anim.o, R.anim.p);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in onCreate before the screen goes away.
        picAdapter.unregisterAdapterDataObserver(adapterObserver);
    }
}
