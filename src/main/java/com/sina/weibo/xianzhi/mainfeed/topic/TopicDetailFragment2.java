/*
 * Shows one topic: a header card, a title bar with search and share icons, a publish button with a
 * one-time guide bubble, and a two-tab ViewPager fed by TopicPagerAdapter. The topic comes from
 * the fragment arguments or, when those hold none, from a TopicCardInfo EventBus post;
 * loadTopicInfoViewWithData applies that post with the same header setup. The click listeners of
 * this package share the package-visible fields, reading the topic and activity and storing or
 * dismissing dialogs. Scrolling toggles the title text and divider, and a successful publish
 * result switches to the second tab and refreshes it.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.AutoPlayFeedFragment;
import com.sina.weibo.xianzhi.card.CardTopicDetailView;
import com.sina.weibo.xianzhi.card.info.CardData;
import com.sina.weibo.xianzhi.sdk.activity.BaseFragment;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.dialog.ShareDialog;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.dialog.TopicCardEditDialog;
import com.sina.weibo.xianzhi.view.slidingtab.SlidingTabLayout;
import com.sina.weibo.xianzhi.view.widget.BubbleDialog;
import com.sina.weibo.xianzhi.view.widget.TopicDetailScrollView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicDetailFragment2 extends BaseFragment implements NestedScrollView.OnScrollChangeListener {

    private static final String TAG = TopicDetailFragment2.class.getSimpleName();

    /**
     * Read from the arguments in onAttach and handed to the pager adapter, which gives it to both
     * tabs and their loaders.
     */
    private String cardId;

    /**
     * Null until the arguments or the first EventBus post supply it; the listeners read it when
     * tapped.
     */
    TopicCardInfo topicCardInfo;

    /**
     * Records whether the scrolled-state title and divider are shown, so titleView is updated only
     * when scrollY crosses the threshold.
     */
    private boolean dividerShown;

    private GeneralTitleView titleView;
    private TopicDetailScrollView scrollView;

    private CardTopicDetailView cardDetailView;

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    private TopicPagerAdapter pagerAdapter;

    int currentPage;

    private ImageView publishButton;

    /**
     * Copied from the primary manager's isPushShowGuide value when a topic is applied, and read by
     * the guide bubble's layout check when that check runs.
     */
    private boolean guideEnabled;


    /**
     * The last push guide bubble taken from the header card during a scroll; onDestroy dismisses
     * it if it is still showing.
     */
    private BubbleDialog pushGuideDialog;

    BubbleDialog publishGuideDialog;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    TopicCardEditDialog createTopicDialog;

    /**
     * The argument keys must match the ones onAttach reads; the framework keeps fragment arguments
     * across recreation.
     */
    public static TopicDetailFragment2 newInstance(String cardid, TopicCardInfo topicCardInfo){
        Bundle bundle = new Bundle();
        bundle.putString("cardid", cardid);
        bundle.putSerializable("topic_card_info", topicCardInfo);
        TopicDetailFragment2 topicDetailFragment = new TopicDetailFragment2();
        topicDetailFragment.setArguments(bundle);
        return topicDetailFragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        // Without arguments, cardId and topicCardInfo stay null and the header waits for the
        // EventBus post.
        if(arguments != null){
            cardId = arguments.getString("cardid");
            topicCardInfo = (TopicCardInfo) arguments.getSerializable("topic_card_info");
        }
    }

    /**
     * Views are looked up and wired on every call, with or without saved state. The EventBus
     * registration happens in either case.
     */
    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = View.inflate(activity, R.layout.d9, null);
        {
            titleView = (GeneralTitleView) contentView.findViewById(R.id.no);
            ImageView searchIcon = new ImageView(activity);
            searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.h_));
            // Index 0 of the right container is search and index 1 is share. A tap on the container
            // shares; index 1 opens the edit menu when the topic carries user info.
            titleView.addViewToRightContainer(searchIcon, 0);
            ImageView shareIcon = new ImageView(activity);
            shareIcon.setImageDrawable(getResources().getDrawable(R.drawable.h8));
            LinearLayout.LayoutParams shareParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            shareParams.setMargins(ScreenUtils.dpToPx(20.0F), 0,0,0);
            shareIcon.setLayoutParams(shareParams);
            titleView.addViewToRightContainer(shareIcon, 1);
            if(topicCardInfo != null && topicCardInfo.userInfo != null) {
                titleView.setOnTitleRightViewClickListener(new CreateDialogClickListener(this), 1);
            }

            publishButton = (ImageView) contentView.findViewById(R.id.fy);
            publishButton.setOnClickListener(new PublishClickListener(this));

            scrollView = (TopicDetailScrollView) contentView.findViewById(R.id.nn);
            scrollView.setOnScrollChangeListener(this);

            cardDetailView = (CardTopicDetailView) contentView.findViewById(R.id.np);

            // With no topic yet, loadTopicInfoViewWithData sets up the header, the guide and the
            // share handler later.
            if(topicCardInfo != null) {

                CardData cardData = new CardData(topicCardInfo, 0, 0x1003);
                cardDetailView.update(cardData);

                // Must be set before the first layout, because the guide bubble's condition reads
                // this field then.
                guideEnabled = (boolean)ManagerProvider.getPrimaryManager().isPushShowGuide.value;

                showPublishGuide();

                titleView.setOnTitleRightViewClickListener(new ShowDialogClickListener(this));
            }

            viewPager = (ViewPager) contentView.findViewById(R.id.nj);
            pagerAdapter =  new TopicPagerAdapter(getChildFragmentManager());
            // Set before setAdapter so that the tab fragments are created with this card id.
            pagerAdapter.cardId = cardId;
            viewPager.setAdapter(pagerAdapter);
            // Comes after setAdapter, because the pager has no pages to select before it has an
            // adapter.
            viewPager.setCurrentItem(currentPage);
            viewPager.addOnPageChangeListener(new PageChangeListener(this));

            tabLayout = (SlidingTabLayout) contentView.findViewById(R.id.ni);
            tabLayout.setFirstTabPadding(20);
            tabLayout.setTabPadding(15);
            ViewGroup.LayoutParams tabLayoutLayoutParams = tabLayout.getLayoutParams();
            tabLayoutLayoutParams.height = ScreenUtils.dpToPx(42.0F);
            tabLayout.setLayoutParams(tabLayoutLayoutParams);
            // The pager fills the content area below the status bar and the title/tab bars
            ViewGroup.LayoutParams viewPagerLayoutParams = viewPager.getLayoutParams();
            // The display's height is known before the first layout. Example: 1920px minus a 72px
            // status bar minus 88dp at density 3 (264px) gives 1584px.
            viewPagerLayoutParams.height = ScreenUtils.getScreenHeight(activity)
                    - ScreenUtils.getStatusBarHeight(activity)
                    - ScreenUtils.dpToPx(88.0F);
            viewPager.setLayoutParams(viewPagerLayoutParams);
            tabLayout.setViewPager(viewPager);
        }
        // EventBus throws when an already registered object registers again, so this registration
        // must stay paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadTopicInfoViewWithData(TopicCardInfo cardInfo){
        // A post without a topic, or one that arrives before the header view was found, is
        // ignored.
        if(cardInfo == null || cardDetailView == null){
            return;
        }
        // Only the first topic counts: once the arguments or an earlier post supplied one, later
        // posts change nothing.
        if(topicCardInfo != null){
            return;
        }
        topicCardInfo = cardInfo;
        CardData cardData = new CardData(cardInfo, 0, 0x1003);
        cardDetailView.update(cardData);
        guideEnabled = (boolean)ManagerProvider.getPrimaryManager().isPushShowGuide.value;
        showPublishGuide();
        if(cardInfo.userInfo != null) {
            titleView.setOnTitleRightViewClickListener(new CreateDialogClickListener(this), 1);
        }
        titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ShareDialog
                        .createWithCard(activity, topicCardInfo)
                        .show();
            }
        });
    }

    @Override
    public final void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        new StringBuilder("scrollY:").append(scrollY).append("/oldScrollY:").append(oldScrollY);

        // Example with a 300px threshold: scrolling from 250 to 310 shows the topic title and
        // divider, 310 to 320 changes nothing, and 320 to 290 clears them again.
        if(scrollY >=  ResourceUtil.getDimension2(R.dimen.ei)){
            // Without a topic the title stays hidden and dividerShown stays false, so the first
            // scroll past the threshold after the topic arrives shows it.
            if(!dividerShown && topicCardInfo != null){
                dividerShown = true;
                titleView.setTitleName(topicCardInfo.title);
                titleView.showOrHideDivider(dividerShown);
            }
        }else{
            if(dividerShown){
                dividerShown = false;
                titleView.setTitleName("");
                titleView.showOrHideDivider(dividerShown);
            }
        }

        // Any scroll away from the top dismisses the header card's push guide; the reference is
        // kept so onDestroy can dismiss it too.
        if(scrollY > 0){
            pushGuideDialog = cardDetailView.getBdPushGuide();
            if ( pushGuideDialog != null) {
                pushGuideDialog.dismiss();
            }
        }
    }

    /**
     * Requires a non-null topicCardInfo, which both callers check. A topic that disallows
     * contributions hides the publish button and gets no bubble.
     */
    private void showPublishGuide(){
        if(topicCardInfo.isAllowContribute()){
            publishButton.setVisibility(View.VISIBLE);
            if(topicCardInfo instanceof TopicCardInfo) {
                // followed and pushNotice are captured now, while guideEnabled and the
                // already-shown flag are read when the layout callback runs.
                final boolean pushNotice = topicCardInfo.pushNotice;
                final boolean followed = topicCardInfo.followed;
                // Shows the publish guide bubble once, after the button has been laid out
                globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        boolean toastShown = (boolean)ManagerProvider.getPrimaryManager().isReleaseShowGuide.value;
                        // The condition reduces to: not yet shown, and (not followed, or push
                        // notice on, or guide enabled). Example: a followed topic with push notice
                        // off and guideEnabled false gets no bubble, while a never-shown
                        // unfollowed topic gets one.
                        if(!toastShown &&
                                ((followed && !pushNotice && guideEnabled)
                                || (!followed)
                                || (followed && pushNotice))) {
                            BubbleDialog dialog = new BubbleDialog(getContext(), getResources().getString(R.string.dp))
                                    .setAnchorView(publishButton)
                                    .setOffset(ScreenUtils.dpToPx(10.0F));
                            dialog.autoDismiss = true;
                            dialog.arrowOffset = 118;
                            publishGuideDialog = dialog
                                    .setCornerRadius(10)
                                    .build();
                            publishGuideDialog.position = BubbleDialog.Position.TOP;
                            publishGuideDialog.showBubble();
                            publishGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    // Once committed, later checks read true and skip the bubble.
                                    ManagerProvider.getPrimaryManager().isReleaseShowGuide.set(true).commitChanges();
                                }
                            });
                            // The listener removes itself only after showing the bubble; otherwise
                            // it stays registered and re-checks on every global layout.
                            publishButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                };
                // Waiting for a global layout gives the anchor button its position before the
                // bubble is placed.
                publishButton.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        }else{
            publishButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful publish, switch to the second tab and refresh it
        if(resultCode == Activity.RESULT_OK
                && requestCode == 10024
                && data != null){
            // Any other result, or a missing or false publish_result_success extra, leaves the
            // tabs as they are.
            boolean ifSuccess = data.getBooleanExtra("publish_result_success", false);
            if(ifSuccess && viewPager != null && pagerAdapter != null){
                if(viewPager.getCurrentItem() != 1){
                    viewPager.setCurrentItem(1);
                }

                // Returns the existing fragment for tab 1 or has the adapter create it; the
                // instanceof check guards the refresh call.
                AutoPlayFeedFragment tabFragment = pagerAdapter.getTabFragment(viewPager, 1);
                if(tabFragment instanceof TopicPullFeedFragment){
                    tabFragment.onFeedRefreshed();
                }
            }

        }
    }

    @Override
    public final void onDestroy() {
        // Both bubbles are dismissed while still showing, before super.onDestroy; pushGuideDialog
        // is only the last one picked up during scrolling.
        if(pushGuideDialog != null && pushGuideDialog.isShowing()){
            pushGuideDialog.dismiss();
        }
        if(publishGuideDialog != null && publishGuideDialog.isShowing()){
            publishGuideDialog.dismiss();
        }
        super.onDestroy();
    }
}
