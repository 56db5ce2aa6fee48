/*
 * Shows a preview of a topic being created and submits it. newInstance stores the eight criteria
 * in arguments, onAttach copies them into fields, and createContentView builds the screen and
 * sends them as a preview request whose result PreviewLoadListener puts into feedList. The
 * package-private fields are shared with the listener classes in this package, which read title,
 * titleView, titleVisible, feedList, rootView and confirmDialog. The submit button either shows a
 * one-time agreement dialog whose confirm button calls submitTopic, or calls submitTopic directly;
 * submitTopic resends the same criteria as a contribution request and opens the home track page on
 * success.
 */
package com.sina.weibo.xianzhi.topic.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.SubjectContributeRequest;
import com.sina.weibo.xianzhi.api.SubjectPreviewRequest;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicCardAdapter;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.CommonDialog;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.NoUnderlineClickSpan;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.view.InterceptEventFeedList;
import com.sina.weibo.xianzhi.view.widget.SwipeRecyclerView;

import java.util.HashMap;

public final class TopicPreviewFragment extends AutoPlayFeedFragment implements View.OnClickListener {
    /**
     * Topic title sent with both requests and shown in the title bar by FeedScrollListener once
     * the header scrolls away.
     */
    String title;
    private String coverUrl;
    private String traceUids;
    private String types;

    private String interacts;
    private String mustKeywords;
    private String couldKeywords;
    private String notKeywords;
    /**
     * Created lazily on the first submit press that needs it, then reused; the confirm and cancel
     * listeners dismiss it.
     */
    CommonDialog confirmDialog;
    View rootView;
    InterceptEventFeedList feedList;
    private TopicCardAdapter feedAdapter;
    private TextView backButton;
    private TextView submitButton;
    GeneralTitleView titleView;
    /**
     * Whether the title bar currently shows the title; FeedScrollListener reads and writes it so
     * that it updates the bar only on a change.
     */
    boolean titleVisible;

    /**
     * Stores the criteria under fixed keys that onAttach reads back, so a renamed key must change
     * in both places. Null arguments are stored as null.
     */
    public static TopicPreviewFragment newInstance(String title, String coverUrl, String traceUids, String types, String interacts,
                                                   String must, String could, String not) {

        Bundle args = new Bundle();
        args.putString("preview_title", title);
        args.putString("preview_cover_string", coverUrl);
        args.putString("preview_track_uid", traceUids);
        args.putString("preview_types", types);
        args.putString("preview_interacts", interacts);
        args.putString("extra_must_key_words", must);
        args.putString("extra_could_key_words", could);
        args.putString("extra_not_key_words", not);
        TopicPreviewFragment fragment = new TopicPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // Without arguments every criterion stays null and is later sent as a null map value.
        if (args != null) {
            title = args.getString("preview_title");
            coverUrl = args.getString("preview_cover_string");
            traceUids = args.getString("preview_track_uid");
            types = args.getString("preview_types");

            interacts = args.getString("preview_interacts");
            mustKeywords = args.getString("extra_must_key_words");
            couldKeywords = args.getString("extra_could_key_words");
            notKeywords = args.getString("extra_not_key_words");
        }
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fills every field the listeners use; FeedScrollListener and PreviewLoadListener expect
        // rootView, feedList and titleView to be set before the request below returns.
        rootView = View.inflate(activity, R.layout.ah, null);
        feedList = (InterceptEventFeedList) rootView.findViewById(R.id.nk);
        backButton = (TextView) rootView.findViewById(R.id.ro);
        submitButton = (TextView) rootView.findViewById(R.id.pi);
        titleView = (GeneralTitleView) rootView.findViewById(R.id.nu);
        titleView.getIvBack().setOnClickListener(new BackClickListener(this));
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        feedAdapter = new TopicCardAdapter(activity, null, 4118);
        // Pull-to-load is off, so the preview shows only what the single request returns; the
        // fragment itself receives the auto-play scroll events.
        feedList.setAdapter(feedAdapter)
                .setCanPullToLoad(false)
                .setLoadingView(PageStyle.PageDefault)
                .setAutoPlayOnScrollListener(this);
        // A blank 90dp footer adds empty space after the last card.
        View footerView = new View(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(90.0F));
        footerView.setLayoutParams(params);
        feedList.getRecyclerView().setFooterView(footerView);
        feedList.setExtOnScrollListener(new FeedScrollListener(this));

        // The keys here match those in submitTopic, so preview and contribution use identical
        // criteria; null fields become null values.
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("image_url", coverUrl);
        map.put("trace_uids", traceUids);
        map.put("types", types);
        map.put("interacts", interacts);
        map.put("both_kw", mustKeywords);
        map.put("either_kw", couldKeywords);
        map.put("neither_kw", notKeywords);
        new SubjectPreviewRequest(map).execute(new PreviewLoadListener(this), new PreviewErrorListener(this));
        return rootView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ro:
                activity.onBackPressed();
                break;
            case R.id.pi:
                // The agreement dialog is shown only until it has been seen once
                if (!(boolean) ManagerProvider.getPrimaryManager().isCreateFinishTips.value) {
                    // The dialog is built once and kept in confirmDialog, so later shows in the
                    // same fragment reuse it.
                    if (confirmDialog == null) {
                        View confirmDialogView = View.inflate(activity, R.layout.c9, null);
                        confirmDialog = CommonDialog.create(activity, confirmDialogView);
                        // Marked not cancelable, leaving the confirm and cancel buttons to dismiss
                        // it.
                        confirmDialog.setCancelable(false);
                        TextView tvContent = (TextView) confirmDialogView.findViewById(R.id.qu);
                        AgreementLinkListener listener = new AgreementLinkListener(this);

                        String completeFormat = ResourceUtil.getString2(R.string.bm);
                        String agreement = ResourceUtil.getString2(R.string.bn);
                        String fullContent = String.format(completeFormat, agreement);
                        SpannableString agreementSpan = new SpannableString(fullContent);
                        // The link covers the text inserted in place of the trailing format specifier
                        int start = completeFormat.length() - 2;
                        // For example, format "Read %s" (length 7) with agreement "Terms" gives
                        // "Read Terms": start 5, end 10, covering exactly "Terms".
                        int end = agreementSpan.length();
                        NoUnderlineClickSpan clickSpan = new NoUnderlineClickSpan(listener);
                        agreementSpan.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor2(R.color.fo));
                        agreementSpan.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvContent.setText(agreementSpan);
                        // LinkMovementMethod lets the click span receive taps; the highlight color
                        // tints the link while it is pressed.
                        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                        tvContent.setHighlightColor(ResourceUtil.getColor2(R.color.fn));
                        confirmDialogView.findViewById(R.id.pj).setOnClickListener(new ConfirmClickListener(this));
                        confirmDialogView.findViewById(R.id.oc).setOnClickListener(new CancelClickListener(this));
                    }
                    confirmDialog.show();
                    // The flag is set as soon as the dialog shows, not on confirm, so after a
                    // cancel the next submit press calls submitTopic without asking again.
                    ManagerProvider.getPrimaryManager().isCreateFinishTips.set(true).commitChanges();
                } else {
                    submitTopic();
                }
                break;
        }
    }

    @Override
    public final SwipeRecyclerView getRecyclerView2() {
        return feedList.getRecyclerView();
    }

    @Override
    public final int getFirstVisiblePosition2() {
        // Returns a pixel height, dimension ei plus the status bar height, rather than a list
        // position.
        return (int) (ResourceUtil.getDimension2(R.dimen.ei) + ScreenUtils.getStatusBarHeight(activity));
    }

    @Override
    public final int getLastVisiblePosition2() {
        return 0;
    }

    /**
     * Sends the same eight criteria as the preview request, this time as a contribution; a loading
     * toast shows until either callback dismisses it.
     */
    final void submitTopic() {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", title);
        params.put("image_url", coverUrl);
        params.put("trace_uids", traceUids);
        params.put("types", types);
        params.put("interacts", interacts);
        params.put("both_kw", mustKeywords);
        params.put("either_kw", couldKeywords);
        params.put("neither_kw", notKeywords);
        CustomToast.showLoading(activity, ResourceUtil.getString2(R.string.bh));
        new SubjectContributeRequest(params).execute(new SuccessListener() {
            @Override
            public final void onSuccess(Object data) {
                CustomToast.dismissLoading();
                CustomToast.showSuccessToast(activity, ResourceUtil.getString2(R.string.bq));

                // On success the user is sent to the home track page through a deep link, with the
                // simple name of TopicCreateActivity as the source page.
                Uri uri = Uri.parse("xianzhi://home?page=track");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                intent1.putExtra("intent_from_page", TopicCreateActivity.class.getSimpleName());
                ActivityUtils.startActivityWithInAnim(activity, intent1);
            }
        }, new ErrorListener() {
            @Override
            public final void onError(NetError error) {
                CustomToast.dismissLoading();
                // A toast appears only when the error carries a result with a non-empty message,
                // which is shown lower-cased; otherwise the loading toast just closes.
                if (error != null) {
                    if (null != error.mResult) {
                        if (!TextUtils.isEmpty(error.mResult.message)) {
                            CustomToast.showFailedToast(AppContext.application, error.mResult.message.toLowerCase());
                        }
                        error.mResult.toString();
                    }
                }
            }
        });
    }
}
