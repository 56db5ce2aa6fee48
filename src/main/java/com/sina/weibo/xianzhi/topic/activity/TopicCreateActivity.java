/*
 * Runs the screen for creating or editing a tracking topic: the tracked users, content type codes,
 * behavior codes and three keyword lists are read from intent extras, or from a server request by
 * card id when opened from TopicDetailActivity. refreshTopicView derives a default title, cover
 * and count text from that state, and is re-run whenever the adapter changes, the type dialog
 * reports, or keyword edits return. Title, cover and keyword screens report back through
 * onActivityResult using request codes 1, 3 and 2. Tracked users pass between screens through the
 * static TopicUserHolder.users list: saveTrackUsers fills it before the user picker opens and
 * onCreate restores it. Submit and preview both run validateInput first, then send the same joined
 * parameters; submit adds card_id and may first show a one-time tip dialog.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.SubjectContributeRequest;
import com.sina.weibo.xianzhi.api.SubjectEditContributeRequest;
import com.sina.weibo.xianzhi.api.SubjectPreviewRequest;
import com.sina.weibo.xianzhi.imageselector.ImageSelector;
import com.sina.weibo.xianzhi.imageselector.MimeType;
import com.sina.weibo.xianzhi.imageselector.SelectionBuilder;
import com.sina.weibo.xianzhi.imageselector.config.FileProviderConfig;
import com.sina.weibo.xianzhi.imageselector.config.ImageSelectConfig;
import com.sina.weibo.xianzhi.imageselector.engine.ImageLoaderAdapter;
import com.sina.weibo.xianzhi.imageselector.engine.ImageSelectorFormat;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.model.BaseCardInfo;
import com.sina.weibo.xianzhi.sdk.network.RequestManager;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.permission.PermissionCallback;
import com.sina.weibo.xianzhi.sdk.permission.PermissionGroup;
import com.sina.weibo.xianzhi.sdk.permission.PermissionManager;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.helper.ImageConfig;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BasicDialog;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.roundimage.RoundedImageView;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.NoUnderlineClickSpan;
import com.sina.weibo.xianzhi.topic.OnKeyWordsChangedListener;
import com.sina.weibo.xianzhi.topic.TopicUserHolder;
import com.sina.weibo.xianzhi.topic.adapter.TopicObjectAdapter;
import com.sina.weibo.xianzhi.topic.dialog.TrackTypeDialog;
import com.sina.weibo.xianzhi.topic.model.TopicTypeText;
import com.sina.weibo.xianzhi.topic.model.TopicUser;
import com.sina.weibo.xianzhi.topic.view.ItemTrackObjectView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks for the cover, title, type, submit and preview views in onClick; both the
 * title bar's back arrow and the system back key go through the same cached exit dialog.
 */
public class TopicCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also serves as the key under which onStop cancels pending requests.
     */
    static final String TAG = TopicCreateActivity.class.getSimpleName();
    /**
     * Working list of tracked users; after setup the adapter observer rebuilds it from
     * adapter.mItems on every data change, so the adapter's items end up as the source.
     */
    ArrayList<TopicUser> trackUsers = new ArrayList<>();
    /**
     * Type and behavior lists hold string codes such as "0" to "4", which refreshTopicView and
     * validateInput compare against.
     */
    ArrayList<String> topicTypes;
    ArrayList<String> trackBehaviors;
    /**
     * The three keyword lists are sent as both_kw, either_kw and neither_kw.
     */
    ArrayList<String> mustKeyWords;
    ArrayList<String> couldKeyWords;
    ArrayList<String> notKeyWords;
    TextView titleView;
    String title;
    /**
     * When true, refreshTopicView shows the field title instead of the generated defaultTitle.
     */
    boolean isTitleModified;
    String coverUrl;
    /**
     * When true, refreshTopicView leaves coverUrl as it is instead of replacing it with the first
     * user's avatar or defaultCoverUrl.
     */
    boolean isCoverModified;
    /**
     * Last title generated by refreshTopicView; onActivityResult compares an edited title against
     * it to decide whether the title counts as modified.
     */
    private String defaultTitle;
    String defaultCoverUrl;
    /**
     * Identifies an existing topic; sent when loading it for edit and with the submit request when
     * non-null.
     */
    String cardId;

    RecyclerView recyclerView;
    private RoundedImageView avatarView;
    private TextView submitView;
    TopicObjectAdapter adapter;
    private RelativeLayout coverLayout;
    private TextView countView;
    private GeneralTitleView titleBar;
    private TextView addTrackUserButton;
    private TextView typeView;
    private String topicSource;
    /**
     * Holds the tip dialog built on the first qualifying submit and reused afterwards.
     */
    CommonDialog loadingDialog;
    private boolean isEditTopic;
    /**
     * Built once by getExitDialog and then reused.
     */
    private Dialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        // These keys match the ones written when this activity launches TopicTrackUserActivity, so
        // the whole topic state travels in extras.
        topicTypes = getIntent().getStringArrayListExtra("topic_type");
        trackBehaviors = getIntent().getStringArrayListExtra("track_user_behavior");
        topicSource = getIntent().getStringExtra("topic_source");
        isTitleModified = getIntent().getBooleanExtra("is_title_modified", false);
        title = getIntent().getStringExtra("modified_title");
        mustKeyWords = getIntent().getStringArrayListExtra("extra_must_key_words");
        couldKeyWords = getIntent().getStringArrayListExtra("extra_could_key_words");
        notKeyWords = getIntent().getStringArrayListExtra("extra_not_key_words");
        defaultCoverUrl = getIntent().getStringExtra("intent_track_user_default_photo");
        cardId = getIntent().getStringExtra("edit_tracetype_cardid");
        isEditTopic = getIntent().getBooleanExtra("is_edittopic", false);
        isCoverModified = getIntent().getBooleanExtra("is_cover_modified", false);
        // The cover starts as the passed default until a user avatar, picked photo or loaded topic
        // replaces it.
        coverUrl = defaultCoverUrl;
        // Missing list extras become empty lists, so the size and contains checks in
        // refreshTopicView and validateInput do not hit null.
        if (topicTypes == null) {
            topicTypes = new ArrayList<>();
        }
        if (trackBehaviors == null) {
            trackBehaviors = new ArrayList<>();
        }
        if (mustKeyWords == null) {
            mustKeyWords = new ArrayList<>();
        }
        if (couldKeyWords == null) {
            couldKeyWords = new ArrayList<>();
        }
        if (notKeyWords == null) {
            notKeyWords = new ArrayList<>();
        }
        // Opened from the topic detail screen, the existing topic is fetched by cardId; the
        // response overwrites title, cover, users and all five lists.
        if(TextUtils.equals(topicSource, TopicDetailActivity.class.getSimpleName())) {
            HashMap<String, String> oldTopicMap = new HashMap<>();
            oldTopicMap.put("card_id", cardId);
            SubjectEditContributeRequest oldTopicRequest = new SubjectEditContributeRequest(oldTopicMap);
            oldTopicRequest.execute(new SuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject response = (JSONObject) o;
                    if (response != null) {
                        JSONObject dataJson = response.optJSONObject("data");
                        if (dataJson != null) {
                            title = dataJson.optString("title");
                            coverUrl = dataJson.optString("image");
                            // The loaded image also becomes the default, so refreshTopicView falls
                            // back to it when the cover is not marked modified.
                            defaultCoverUrl = coverUrl;
                            JSONArray uidsJson = dataJson.optJSONArray("uids");
                            // Cleared before refilling so the list holds only the users from this
                            // response.
                            trackUsers.clear();
                            // The loop condition also tolerates a missing uids array, leaving the
                            // user list empty.
                            for (int i = 0; uidsJson != null && i < uidsJson.length(); i++) {
                                JSONObject uidJson = uidsJson.optJSONObject(i);
                                if (uidJson != null) {
                                    TopicUser user = new TopicUser(uidJson);
                                    trackUsers.add(user);
                                }
                            }
                            // copyJsonArray refills the existing field lists in place, so the same
                            // list objects keep being used by the rest of the screen.
                            copyJsonArray(dataJson.optJSONArray("types"), topicTypes);
                            copyJsonArray(dataJson.optJSONArray("interacts"), trackBehaviors);
                            copyJsonArray(dataJson.optJSONArray("both_kw"), mustKeyWords);
                            copyJsonArray(dataJson.optJSONArray("either_kw"), couldKeyWords);
                            copyJsonArray(dataJson.optJSONArray("neither_kw"), notKeyWords);

                            // notifyDataSetChanged fires the observer registered below, which
                            // copies the items back into trackUsers and re-runs refreshTopicView;
                            // the null check covers a response arriving before the adapter is
                            // created.
                            if (adapter != null) {
                                adapter.setItems(trackUsers);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onError(NetError error) {
                    // On failure, any server message is shown lowercased in a failure toast.
                    CustomToast.dismissLoading();
                    if (error != null && error.mResult != null) {
                        if (!TextUtils.isEmpty(error.mResult.message)) {
                            CustomToast.showFailedToast(AppContext.application, error.mResult.message.toLowerCase());
                        }
                        error.mResult.toString();
                    }
                }
            });
        }
        // Runs before adapter.setItems(trackUsers) below, so the grid starts with the users held
        // in TopicUserHolder.
        restoreTrackUsers();
        titleBar = (GeneralTitleView) findViewById(R.id.ng);
        titleBar.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExitDialog().show();
            }
        });
        // The right title button opens the keyword editor with request code 2; its result replaces
        // the three keyword lists in onActivityResult.
        titleBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TopicKeyWordEditorActivity.class);
                intent.putStringArrayListExtra("extra_must_key_words", mustKeyWords);
                intent.putStringArrayListExtra("extra_could_key_words", couldKeyWords);
                intent.putStringArrayListExtra("extra_not_key_words", notKeyWords);
                ActivityUtils.startActivityForResultWithInAnim(activity, intent, 2);
            }
        });
        // hv opens the title editor and hy opens the type dialog; r9 is the preview action, all
        // dispatched in onClick.
        findViewById(R.id.hv).setOnClickListener(this);
        findViewById(R.id.hy).setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.kb);
        titleView = (TextView) findViewById(R.id.ss);
        submitView = (TextView) findViewById(R.id.pi);
        countView = (TextView) findViewById(R.id.t3);
        coverLayout = (RelativeLayout) findViewById(R.id.hi);
        addTrackUserButton = (TextView) findViewById(R.id.r9);
        addTrackUserButton.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        submitView.setOnClickListener(this);
        typeView = (TextView) findViewById(R.id.t4);
        // The grid's header item is a custom tile whose label means "add user" and whose em child
        // is hidden; tapping it opens the user picker.
        adapter = new TopicObjectAdapter(activity);
        ItemTrackObjectView itemTrackObjectView = new ItemTrackObjectView(this);
        itemTrackObjectView.findViewById(R.id.kc).setBackground(ResourceUtil.getDrawable2(R.drawable.iw));
        itemTrackObjectView.findViewById(R.id.em).setVisibility(View.GONE);
        TextView addUser = (TextView) itemTrackObjectView.findViewById(R.id.r8);
        addUser.setText("添加用户");
        itemTrackObjectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current users to the shared holder first, then passes every other
                // piece of state as extras for the picker.
                saveTrackUsers();
                Intent intent = new Intent(activity, TopicTrackUserActivity.class);
                intent.putExtra("topic_type", topicTypes);
                intent.putExtra("track_user_behavior", trackBehaviors);
                intent.putExtra("topic_source", TopicCreateActivity.class.getSimpleName());
                intent.putExtra("is_title_modified", isTitleModified);
                intent.putExtra("modified_title", title);
                intent.putExtra("intent_track_user_default_photo", defaultCoverUrl);
                intent.putExtra("is_edittopic", isEditMode());
                intent.putExtra("modified_title", title);
                intent.putExtra("edit_tracetype_cardid", cardId);
                intent.putExtra("extra_must_key_words", mustKeyWords);
                intent.putExtra("extra_could_key_words", couldKeyWords);
                intent.putExtra("extra_not_key_words", notKeyWords);
                intent.putExtra("is_cover_modified", isCoverModified);
                ActivityUtils.startActivityWithInAnim(activity, intent);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.o1);
        // Four columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The header view is assigned before the items are set.
        adapter.mHeaderView = itemTrackObjectView;
        adapter.setItems(trackUsers);
        // Keeps trackUsers mirroring adapter.mItems and re-derives title, cover and count after
        // any adapter change; the isDestroyed check avoids touching views once the activity is
        // gone.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (!TopicCreateActivity.this.isDestroyed()) {
                    recyclerView.requestLayout();
                    trackUsers.clear();
                    trackUsers.addAll(adapter.mItems);
                    refreshTopicView(trackUsers, mustKeyWords, couldKeyWords, topicTypes, trackBehaviors);
                }
            }
        });
        // In edit mode both modified flags are forced true, so refreshTopicView keeps the existing
        // title and cover instead of regenerating them; the preview button is hidden and the title
        // bar and submit text change.
        if (isEditMode()) {
            isTitleModified = true;
            isCoverModified = true;
            addTrackUserButton.setVisibility(View.GONE);
            titleBar.setTitleName(ResourceUtil.getString2(R.string.d6));
            submitView.setText(ResourceUtil.getString2(R.string.bp));
        }
        // Initial render from whatever state the extras and holder provided.
        refreshTopicView(trackUsers, mustKeyWords, couldKeyWords, topicTypes, trackBehaviors);
    }

    /**
     * Replaces trackUsers with the holder's users; an empty holder leaves the list empty.
     */
    private void restoreTrackUsers() {
        trackUsers.clear();
        for (TopicUser u : TopicUserHolder.users) {
            trackUsers.add(u);
        }
    }

    /**
     * Replaces the holder's contents with the TopicUser entries of trackUsers; null entries fail
     * the instanceof check and are skipped.
     */
    private void saveTrackUsers() {
        TopicUserHolder.users.clear();
        for (BaseCardInfo info : trackUsers) {
            if (info instanceof TopicUser) {
                TopicUserHolder.users.add((TopicUser) info);
            }
        }
    }

    final void refreshTopicView(ArrayList<TopicUser> trackUsers,
                                ArrayList<String> mustKeyWords,
                                ArrayList<String> couldKeyWords,
                                ArrayList<String> topicTypes,
                                ArrayList<String> behaviors) {

        // Local title shadows the field; the field is read below as this.title.
        String title = null;
        // No users and no must or could keywords give an empty title; not-keywords alone never
        // produce one.
        if ((trackUsers.size() == 0 && mustKeyWords.size() == 0 && couldKeyWords.size() == 0)) {
            title = "";
        } else {
            // Only the first user's screen name is used: a single user gets a trailing space, and
            // several get "等人" appended, meaning "and others".
            if (trackUsers.size() > 0) {  //指定了用户,则主体名称是"@xxx"
                String userName = "";
                for (TopicUser u : trackUsers) {
                    if (u instanceof TopicUser) {
                        userName = trackUsers.size() == 1 ? u.screenName + " " : u.screenName + "等人";
                        break;
                    }
                }

                StringBuilder topic = new StringBuilder("@" + userName);
                // A single behavior "0" picks the phrase from the type codes: several types, or
                // "1" or "0", give the generic posted-weibo phrase; a lone "2", "4" or "3" gives
                // the picture, video or article phrase. With no types, nothing is appended.
                if (behaviors.size() == 1) {
                    if (behaviors.contains("0")) {
                        if (topicTypes.size() > 1 || (topicTypes.size() == 1 && topicTypes.contains("1"))
                                || topicTypes.contains("0")) {
                            topic.append("发微博了");
                        } else if (topicTypes.size() == 1 && topicTypes.contains("2")) {
                            topic.append("发图片了");
                        } else if (topicTypes.size() == 1 && topicTypes.contains("4")) {
                            topic.append("有视频更新");
                        } else if (topicTypes.size() == 1 && topicTypes.contains("3")) {
                            topic.append("发布了文章");
                        }
                    } else if (behaviors.contains("1")) {
                        if (topicTypes.size() > 0) {
                            topic.append(TopicTypeText.getInteractLabel("1") + "的微博");
                        }
                    } else if (behaviors.contains("2")) {
                        if (topicTypes.size() > 0) {
                            topic.append(TopicTypeText.getInteractLabel("2") + "的微博");
                        }
                    } else if (behaviors.contains("3")) {
                        if (topicTypes.size() > 0) {
                            topic.append(TopicTypeText.getInteractLabel("3") + "的微博");
                        }
                    }
                } else if (behaviors.size() > 1) {
                    if (topicTypes.size() > 0) {
                        topic.append("微博动态");
                    }
                }
                title = topic.toString();
            } else {
                // Without users, the title names the first keyword of whichever keyword list is
                // used, adding "等词" when that list has more than one word. Example: must ["a","b"]
                // and no could keywords yield "微博上有人提到「a」等词".
                if (mustKeyWords.size() > 0 && couldKeyWords.size() == 0) {
                    title = "微博上有人提到「"
                            + mustKeyWords.get(0)
                            + (mustKeyWords.size() > 1 ? "」等词" : "」");
                } else if (couldKeyWords.size() > 0 && mustKeyWords.size() == 0) {
                    title = "微博上有人提到「"
                            + couldKeyWords.get(0)
                            + (couldKeyWords.size() > 1 ? "」等词" : "」");
                } else if (mustKeyWords.size() == 1 && couldKeyWords.size() > 0) {
                    title = "微博上有人提到「" + mustKeyWords.get(0) + "」等词";
                }
            }
        }
        defaultTitle = title;
        typeView.setText(TopicTypeText.formatTypeNames(this.topicTypes));
        // A null or empty title falls back to the signed-in user's name plus "的主题", meaning "'s
        // topic".
        if (TextUtils.isEmpty(defaultTitle)) {
            defaultTitle = ManagerProvider.getSecondaryManager().userName.value + "的主题";
        }
        if (!isTitleModified) {
            titleView.setText(defaultTitle);
        } else {
            titleView.setText(this.title);
        }
        // An unmodified cover follows the first tracked user's large avatar, or defaultCoverUrl
        // when there are no users.
        if (trackUsers.size() > 0 && trackUsers.get(0) instanceof TopicUser && !isCoverModified) {
            this.coverUrl = trackUsers.get(0).avatarLarge;
        } else if (!isCoverModified) {
            this.coverUrl = defaultCoverUrl;
        }
        ImageManager.getInstance().loadWithListener(activity, coverUrl, avatarView, ImageConfig.getInstance().getDefaultOptions());
        // The right title button text depends on whether any of the three keyword lists has
        // entries.
        if (mustKeyWords.size() > 0 || couldKeyWords.size() > 0 || notKeyWords.size() > 0) {
            titleBar.setTitleRightText(ResourceUtil.getString2(R.string.b2));
        } else {
            countView.setText(String.format(ResourceUtil.getString2(R.string.co), trackUsers.size()));
            titleBar.setTitleRightText(ResourceUtil.getString2(R.string.b3));
        }
        // The count view shows the c2 text when there are no users, and otherwise the formatted
        // user count.
        if (trackUsers.size() == 0) {
            countView.setText(ResourceUtil.getString2(R.string.c2));
        } else {
            countView.setText(String.format(ResourceUtil.getString2(R.string.co), trackUsers.size()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: // key words edited
                // The keyword lists are replaced with the editor's returned lists, then the title
                // and counts are re-derived.
                mustKeyWords = data.getStringArrayListExtra("extra_must_key_words");
                couldKeyWords = data.getStringArrayListExtra("extra_could_key_words");
                notKeyWords = data.getStringArrayListExtra("extra_not_key_words");
                refreshTopicView(trackUsers, mustKeyWords, couldKeyWords, topicTypes, trackBehaviors);
                break;
            case 3: // cover picked
                // An empty photo result clears the modified flag, so the next refresh re-derives
                // the cover. A non-empty result becomes both current and default cover and is
                // loaded at once.
                if (TextUtils.isEmpty(data.getStringExtra("extra_result_profile_photo"))) {
                    isCoverModified = false;
                } else {
                    coverUrl = data.getStringExtra("extra_result_profile_photo");
                    defaultCoverUrl = coverUrl;
                    isCoverModified = true;
                    ImageManager.getInstance().loadWithListener(activity, coverUrl, avatarView, ImageConfig.getInstance().getDefaultOptions());
                }
                break;
            case 1: // title edited
                // String.valueOf turns a missing extra into the text "null".
                title = String.valueOf(data.getStringExtra("topic_title"));
                // The title counts as modified only if it differs from the generated default, so
                // entering the default again lets the title follow later refreshes.
                isTitleModified = !TextUtils.equals(defaultTitle, title);
                titleView.setText(title);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        getExitDialog().show();
    }

    /**
     * Lazily built once and cached: cancel just dismisses, while confirm dismisses and finishes
     * the activity with a translation animation.
     */
    final Dialog getExitDialog() {
        if (backDialog == null) {
            BasicDialog.Builder brandCancelDialog = new BasicDialog.Builder(activity);
            brandCancelDialog.message = ResourceUtil.getString2(R.string.d0);
            brandCancelDialog.setCancel(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            DialogInterface.OnClickListener proceedClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    ActivityUtils.finishWithTranslationAnim(activity);
                }
            };
            brandCancelDialog.confirmText = brandCancelDialog.context.getText(R.string.cz);
            brandCancelDialog.confirmListener = proceedClickListener;
            backDialog = brandCancelDialog.create();
        }
        return backDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hi:
                // Cover tap asks for storage permissions; once granted, it opens a single-image
                // selector with camera, crop and preview, whose result arrives as request code 3.
                // A denial does nothing.
                PermissionManager.InstanceHolder.getInstance().request(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        SelectionBuilder selectionBuilder =
                                ImageSelector.from(activity)
                                        .choose(MimeType.ofImage())
                                        .maxCount(1)
                                        .showCamera()
                                        .fileProvider(new FileProviderConfig("com.sina.weibo.xianzhi.fileprovider"))
                                        .enableCrop()
                                        .imageLoader(new ImageLoaderAdapter())
                                        .setOnSelectedListener(new ImageSelectConfig.OnImagesSelectedListener() {
                                            @Override
                                            public void onSelected(List<String> pathList) {
                                                new StringBuilder("onSelected: pathList=").append(pathList);
                                            }
                                        })
                                        .enablePreview()
                                        .setCancelCallback(new ImageSelectConfig.CancelCallback() {

                                        })
                                        .gridSize(ImageSelectorFormat.gridSize(activity));
                        // Sets the camera flag directly on the builder's config as well, before
                        // starting for result.
                        selectionBuilder.config.showCamera = true;
                        selectionBuilder.forResult(3);
                    }

                    @Override
                    public void onDenied(Collection<PermissionGroup> deniedPermissionGroups) {

                    }
                }, PermissionGroup.Storage, PermissionGroup.ReadStorage);
                break;
            case R.id.hv:
                // The title editor receives the currently shown text and the card id, and returns
                // through request code 1.
                Intent intent1 = new Intent(this, TopicTitleUpdateActivity.class);
                intent1.putExtra("topic_title", titleView.getText().toString());
                intent1.putExtra("edit_tracetype_cardid", cardId);
                ActivityUtils.startActivityForResultWithInAnim(this, intent1, 1);
                break;

            case R.id.hy:
                // The dialog's results are copied into the existing type and behavior lists in
                // place, and the view is then re-derived.
                OnKeyWordsChangedListener listener = new OnKeyWordsChangedListener() {

                    @Override
                    public void onKeyWordsChanged(ArrayList<String> typeResults, ArrayList<String> behaviorResults) {
                        Log.e(TAG, "type" + typeResults.toString());
                        Log.e(TAG, "behavior" + behaviorResults.toString());
                        topicTypes.clear();
                        topicTypes.addAll(typeResults);
                        trackBehaviors.clear();
                        trackBehaviors.addAll(behaviorResults);
                        refreshTopicView(trackUsers, mustKeyWords, couldKeyWords, topicTypes, trackBehaviors);
                    }
                };
                TrackTypeDialog.showTrackTypeDialog(activity, topicTypes, trackBehaviors, listener);
                break;
            case R.id.pi:
                // Submit runs only after validation. The first non-edit submit shows the tip
                // dialog instead, and the preference is set right after showing it, so later
                // submits skip the dialog even if this one was dismissed.
                if (validateInput()) {
                    if (!(Boolean) ManagerProvider.getPrimaryManager().isCreateFinishTips.value && !isEditMode()) {
                        //弹窗
                        if (loadingDialog == null) {
                            View loadingDialogLayout = getLayoutInflater().inflate(R.layout.c9, null);
                            loadingDialog = CommonDialog.create(activity, loadingDialogLayout);
                            loadingDialog.setCancelable(false);
                            TextView descriptionTextView = (TextView) loadingDialogLayout.findViewById(R.id.qu);
                            String description = ResourceUtil.getString2(R.string.bm);
                            String more = ResourceUtil.getString2(R.string.bn);
                            SpannableString ss = new SpannableString(String.format(description, more));
                            // Length minus two is where the two-character %s placeholder starts if
                            // it ends the description, so both spans then cover the inserted text
                            // through the end.
                            int length = description.length() - 2;
                            ss.setSpan(new NoUnderlineClickSpan(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Tapping the colored span opens the bn string as a URI with
                                    // ACTION_VIEW.
                                    Uri uri = Uri.parse(ResourceUtil.getString2(R.string.bn));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                }
                            }), length, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor2(R.color.fo)), length, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            descriptionTextView.setText(ss);
                            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                            descriptionTextView.setHighlightColor(ResourceUtil.getColor2(R.color.fn));
                            // pj dismisses and submits; oc only dismisses, and the tip still
                            // counts as shown.
                            loadingDialogLayout.findViewById(R.id.pj).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingDialog.dismiss();
                                    submitTopic();
                                }
                            });
                            loadingDialogLayout.findViewById(R.id.oc).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                        loadingDialog.show();
                        ManagerProvider.getPrimaryManager().isCreateFinishTips.set(true).applyChanges();
                    } else {
                        submitTopic();
                    }
                }
                break;
            case R.id.r9:
                // Preview sends the same parameters as submitTopic, except card_id, and opens the
                // preview screen only when the response message is "ok". Any other success
                // response just hides the loading toast.
                if (validateInput()) {
                    HashMap<String, String> previewMap = new HashMap<>();
                    previewMap.put("title", titleView.getText().toString());
                    previewMap.put("image_url", coverUrl);
                    previewMap.put("trace_uids", getTrackUids());
                    previewMap.put("types", getTypesParam());
                    previewMap.put("interacts", getInteractsParam());
                    previewMap.put("both_kw", getMustKeyWordsParam());
                    previewMap.put("either_kw", getCouldKeyWordsParam());
                    previewMap.put("neither_kw", getNotKeyWordsParam());
                    SubjectPreviewRequest previewRequest = new SubjectPreviewRequest(previewMap);
                    CustomToast.showLoading(activity, null);
                    previewRequest.execute(new SuccessListener() {
                        @Override
                        public void onSuccess(Object o) {
                            JSONObject response = (JSONObject) o;
                            CustomToast.dismissLoading();
                            if (TextUtils.equals(response.optString("message"), "ok")) {
                                Intent intent = new Intent(activity, TopicCreatePreviewActivity.class);
                                intent.putExtra("preview_title", titleView.getText().toString());
                                intent.putExtra("preview_cover_string", coverUrl);
                                intent.putExtra("preview_track_uid", getTrackUids());
                                intent.putExtra("preview_types", joinValues(topicTypes));
                                intent.putExtra("preview_interacts", joinValues(trackBehaviors));
                                intent.putExtra("extra_must_key_words", joinValues(mustKeyWords));
                                intent.putExtra("extra_could_key_words", joinValues(couldKeyWords));
                                intent.putExtra("extra_not_key_words", joinValues(notKeyWords));
                                ActivityUtils.startActivityWithInAnim(activity, intent);
                            }
                        }
                    }, new ErrorListener() {
                        @Override
                        public void onError(NetError error) {
                            CustomToast.dismissLoading();
                            if (error != null && error.mResult != null) {
                                if (!TextUtils.isEmpty(error.mResult.message)) {
                                    CustomToast.showFailedToast(AppContext.application, error.mResult.message.toLowerCase());
                                }
                                error.mResult.toString();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Checks run in order and only the first failure shows its toast. Example: behaviors ["0","1"]
     * with no users fail the third check; an empty behavior list with no users fails the first,
     * since it lacks "0".
     */
    private boolean validateInput() {
        boolean result = false;
        if (!trackBehaviors.contains("0") && trackUsers.size() == 0) {
            CustomToast.showTextToast(activity, "请添加追踪用户");
        } else if (trackBehaviors.size() == 1 && trackBehaviors.contains("0")
                && trackUsers.size() == 0 && mustKeyWords.size() == 0 && couldKeyWords.size() == 0) {
            CustomToast.showTextToast(activity, "请添加关键词或者指定用户");
        } else if (trackBehaviors.size() > 1 && trackBehaviors.contains("0")
                && trackUsers.size() == 0) {
            CustomToast.showTextToast(activity, "请添加追踪用户");
        } else if (TextUtils.isEmpty(titleView.getText())) {
            CustomToast.showTextToast(activity, "请填写主题名称");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds the request from the current views and lists. Edit mode shows a loading toast with no
     * text; otherwise the bh text is shown.
     */
    final void submitTopic() {
        HashMap<String, String> previewMap = new HashMap<>();
        previewMap.put("title", titleView.getText().toString());
        previewMap.put("image_url", coverUrl);
        previewMap.put("trace_uids", getTrackUids());
        previewMap.put("types", getTypesParam());
        previewMap.put("interacts", getInteractsParam());
        previewMap.put("both_kw", getMustKeyWordsParam());
        previewMap.put("either_kw", getCouldKeyWordsParam());
        previewMap.put("neither_kw", getNotKeyWordsParam());
        // card_id is sent only when one was passed in, which ties the request to an existing
        // topic.
        if (cardId != null) {
            previewMap.put("card_id", cardId);
        }
        CustomToast.showLoading(activity, isEditMode() ? null : ResourceUtil.getString2(R.string.bh));
        new SubjectContributeRequest(previewMap).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object o) {
                CustomToast.dismissLoading();
                if (isEditMode()) {
                    CustomToast.showSuccessToast(activity, ResourceUtil.getString2(R.string.bp));
                } else {
                    CustomToast.showSuccessToast(activity, ResourceUtil.getString2(R.string.bq));
                }
                // On success it shows the edit or create success text, then opens the home track
                // page via the app's deep link, marking this screen as the source.
                Uri uri2 = Uri.parse("xianzhi://home?page=track");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                intent2.putExtra("intent_from_page", TopicCreateActivity.class.getSimpleName());
                ActivityUtils.startActivityWithInAnim(activity, intent2);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                CustomToast.dismissLoading();
                if (error != null && error.mResult != null) {
                    if (!TextUtils.isEmpty(error.mResult.message)) {
                        CustomToast.showFailedToast(AppContext.application, error.mResult.message.toLowerCase());
                    }
                    error.mResult.toString();
                }
            }
        });
    }

    /**
     * Clears the target first, so it ends up holding exactly the array's items. A null array leaves
     * it empty, and each item must be a String or null, or the cast throws.
     */
    static void copyJsonArray(JSONArray array, Collection<String> collection) {
        collection.clear();
        for (int j = 0; array != null && j < array.length(); j++) {
            collection.add((String)array.opt(j));
        }
    }

    /**
     * Joins the tracked users' ids with commas, for example users with ids 1 and 2 give "1,2"; no
     * users give an empty string.
     */
    final String getTrackUids() {
        StringBuilder uidsBuilder = new StringBuilder();
        for (int i = 0; i < trackUsers.size(); i++) {
            if (trackUsers.get(i) instanceof TopicUser) {
                uidsBuilder.append(trackUsers.get(i).id);
                if (i != trackUsers.size() - 1) {
                    uidsBuilder.append(",");
                }
            }
        }
        return uidsBuilder.toString();
    }

    private String getTypesParam() {
        return joinValues(topicTypes);
    }

    private String getInteractsParam() {
        return joinValues(trackBehaviors);
    }

    private String getMustKeyWordsParam() {
        return joinValues(mustKeyWords);
    }

    private String getCouldKeyWordsParam() {
        return joinValues(couldKeyWords);
    }

    private String getNotKeyWordsParam() {
        return joinValues(notKeyWords);
    }

    /**
     * Joins items with commas by position, for example ["0","2"] gives "0,2"; an empty collection
     * gives "" and a null item is appended as "null".
     */
    private static String joinValues(Collection<String> array) {
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : array) {
            stringBuilder.append(item);
            if (i != array.size() - 1) {
                stringBuilder.append(",");
            }
            ++i;
        }
        return stringBuilder.toString();
    }

    /**
     * When the source is TopicTrackUserActivity or TopicSimilarActivity, the passed is_edittopic
     * flag decides. Any other source counts as edit only if it is TopicDetailActivity, so a null
     * source gives false.
     */
    final boolean isEditMode() {
        return !TextUtils.equals(topicSource, TopicTrackUserActivity.class.getSimpleName()) &&
                !TextUtils.equals(topicSource, TopicSimilarActivity.class.getSimpleName()) ?
                TextUtils.equals(topicSource, TopicDetailActivity.class.getSimpleName()) : isEditTopic;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Requests under TAG are cancelled each time the screen stops, not only when it is
        // destroyed.
        RequestManager.getInstance().cancelAll(TAG);
    }
}
