/*
 * Shows a full-screen, swipeable viewer for a list of CardImage objects passed in the launching
 * Intent, starting at a given index. onCreate copies the list into images and hands it to
 * ImagePagerAdapter with a listener: a tap closes the viewer, dragging an image hides the page
 * counter and save button until release, and a long press opens a share dialog. currentIndex
 * follows page changes and tells the save button and share dialog which image to act on. One
 * Handler runs the timer that fades the save button out. closeType, set from a PageCloseEvent on
 * the EventBus, picks the exit animation in finish().
 */
package com.sina.weibo.xianzhi.imageviewer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.imageviewer.adapter.ImagePagerAdapter;
import com.sina.weibo.xianzhi.imageviewer.event.PageCloseEvent;
import com.sina.weibo.xianzhi.imageviewer.view.ImageViewerItemView;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.manager.ImageManager;
import com.sina.weibo.xianzhi.sdk.actionlog.actions.CustomActionLog;
import com.sina.weibo.xianzhi.sdk.model.CardImage;
import com.sina.weibo.xianzhi.sdk.util.ActLogUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.dialog.IntroDialog;
import com.sina.weibo.xianzhi.share.dialog.ImageShareDialog;
import com.sina.weibo.xianzhi.view.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Index of the image the save button and long-press share act on; it starts from the
     * default_pic_index extra and is updated in onPageSelected.
     */
    int currentIndex;

    private ImagePagerAdapter adapter;

    private CustomViewPager pager;
    TextView pageIndicator;
    ImageView saveButton;

    /**
     * Selects the exit animation in finish(): 0 until a PageCloseEvent arrives, then that event's
     * direction.
     */
    private int closeType = 0;
    private boolean touchCancellable = false;
    /**
     * Filled from the Intent's pic_list and handed to the adapter as the same list object, so it
     * stays empty when the extra or the Intent is missing.
     */
    ArrayList<CardImage> images = new ArrayList<>();

    /**
     * Shared by both fade-out timers and cleared in onDestroy; each posting site clears it first,
     * so at most one hide of the save button is pending at a time.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Picks the enter transition for this activity before the base class sets up the screen.
        overridePendingTransition(R.anim.aj, R.anim.a1);
        super.onCreate(savedInstanceState);
        // Registration is needed for onCloseViewerEvent to receive PageCloseEvent, and is paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.a8);
        Intent intent = getIntent();
        // finish() only schedules the close, so the rest of onCreate still runs, with an empty
        // images list.
        if (intent == null) {
            finish();
        } else {
            currentIndex = intent.getIntExtra(
                    "default_pic_index", 0);
            touchCancellable = intent.getBooleanExtra(
                    "touch_cancellable", false);

            // The elements are copied one by one into images rather than keeping the Intent's list
            // object.
            ArrayList<CardImage> pics = (ArrayList<CardImage>) intent
                    .getSerializableExtra("pic_list");
            if (pics == null) {
                finish();
            } else {
                for (int i = 0; i < pics.size(); i++) {
                    images.add(pics.get(i));
                }
            }
        }

        findViewById(android.R.id.content).setBackgroundColor(
                ResourceUtil.getColor2(R.color.a));
        pager = (CustomViewPager) findViewById(R.id.dc);
        pageIndicator = (TextView) findViewById(R.id.ql);
        saveButton = (ImageView) findViewById(R.id.ex);

        // The adapter gives this one listener to every page view, so these callbacks fire from
        // whichever image is being touched.
        adapter = new ImagePagerAdapter(activity, images, touchCancellable, new ImageViewerItemView.OnImageListener() {
            @Override
            public void onImageClick() {
                finish();
            }

            @Override
            public void onImageRelease() {
                pageIndicator.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onImageMove() {
                pageIndicator.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }

            @Override
            public void onImageLongClick() {
                // A long press can arrive while the activity is closing; no dialog is shown then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ImageShareDialog.create(ImageViewerActivity.this, images.get(currentIndex)).show();
            }
        });
        // Set before setAdapter so the adapter's value matches the page selected on the next line.
        adapter.currentPosition = currentIndex;
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        // With a single image the counter text and background are left unset; for example, three
        // images opened at index 1 show 2/3.
        if (images.size() > 1) {
            pageIndicator.setText(String.valueOf(currentIndex + 1) + "/"
                    + images.size());
            pageIndicator.setBackgroundResource(R.drawable.b0);
        }

        // fade out the save button a few seconds after it was last shown
        handler.removeCallbacksAndMessages(null);
        // After 5000 ms the fade animation plays, and onAnimationEnd sets the button GONE, because
        // a view animation by itself does not change the view's visibility.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(ImageViewerActivity.this,
                        R.anim.a_);
                saveButton.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        saveButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 5000);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Pages are only tracked when there are two or more images, so with one image
                // currentIndex keeps its starting value. Each change re-shows the save button and
                // restarts the 5000 ms fade timer.
                if (images.size() >= 2) {
                    String footerContent = String.valueOf(position + 1)
                            + "/" + images.size();
                    pageIndicator.setText(footerContent);
                    pageIndicator.setVisibility(View.VISIBLE);
                    currentIndex = position;

                    handler.removeCallbacksAndMessages(null);
                    saveButton.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(ImageViewerActivity.this,
                                    R.anim.a_);
                            saveButton.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    saveButton.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }, 5000);
                }
            }
        });

        // The swipe-down guide is shown once: the stored flag is set to true right after it is
        // first shown.
        if (!(Boolean) ManagerProvider.getPrimaryManager().isPicSwipeDownGuideShowed.value) {
            IntroDialog.showGuide(this, 1);
            ManagerProvider.getPrimaryManager().isPicSwipeDownGuideShowed.set(true).applyChanges();
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading toast is dismissed in both the failure and the success callback.
                CustomToast.showLoading(activity, "正在下载");
                // The image is captured when the button is clicked, so turning the page during the
                // download does not change which image is saved.
                final CardImage image = images.get(currentIndex);
                ImageManager.getInstance().downloadToFile(activity,
                        image.originUrl, new SimpleTarget<File>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                CustomToast.dismissLoading();
                                CustomToast.showTextToast(activity, "下载失败");
                            }

                            @Override
                            public void onResourceReady(File resource, GlideAnimation<? super File> animation) {
                                File imageFile = resource;
                                CustomToast.dismissLoading();

                                // The saved name is the downloaded file's name with every dot
                                // removed, plus an extension: a file named abc.0 whose image has
                                // isTypeThree() true becomes abc0.gif.
                                String ext = image.isTypeThree() ? ".gif" : ".jpg";
                                String saveImageName = imageFile.getName().replace(".", "").concat(ext);
                                String saveImagePath = FileUtils.getImageDir() + "/" + saveImageName;
                                File saveImageFile = new File(saveImagePath);
                                // An existing file at that path counts as already saved and is not
                                // copied again.
                                if (FileUtils.isFileExists(saveImageFile)) {
                                    CustomToast.showSuccessToast(activity, "已保存");
                                } else {
                                    FileUtils.copyFile(imageFile.getAbsoluteFile(), saveImageFile);
                                    Uri contentUri = Uri.fromFile(saveImageFile);
                                    // The scan broadcast adds the copied file to the device's
                                    // media store so gallery apps can list it.
                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                                    CustomToast.showSuccessToast(activity, ResourceUtil.getString2(R.string.au));
                                }
                            }
                        });
            }
        });
        ActLogUtils.logAction(new CustomActionLog("2932"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending fade runnable so it cannot touch saveButton after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final boolean isImmersive2() {
        return false;
    }

    @Subscribe
    public void onCloseViewerEvent(PageCloseEvent event){
        // The direction is stored before finish() so the overridden finish() can pick the matching
        // exit animation.
        closeType = event.direction;
        finish();
    }

    @Override
    public void finish() {
        // The transition is overridden after super.finish(); 0 means no enter animation, and the
        // exit animation depends on closeType being 0, -1, or any other value.
        super.finish();
        if (closeType == 0) {
            overridePendingTransition(0, R.anim.ak);
        } else if (closeType == -1) {
            overridePendingTransition(0, R.anim.t);
        } else {
            overridePendingTransition(0, R.anim.k);
        }
    }
}
