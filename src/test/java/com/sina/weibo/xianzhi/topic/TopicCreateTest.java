/*
 * Walks through making tracked topics from the track feed's "+", starting each test from a WeChat
 * sign-in on the main screen. One test makes a keyword-only topic and opens its page. The other
 * test picks two users, passes the similar-topics page, sets the type, keywords, title and a
 * cropped camera cover, previews and submits, then reads the server's store to check what was
 * saved. The helpers hand results back between activities by hand through the shadows and confirm
 * one-time dialogs only when they show. They also poll the reloaded track header until it lists
 * the new topic.
 */
package com.sina.weibo.xianzhi.topic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.card.CardTrackHeaderView;
import com.sina.weibo.xianzhi.imageselector.activity.AlbumActivity;
import com.sina.weibo.xianzhi.imageselector.activity.ImageCropActivity;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicCreatePreviewActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicKeyWordEditorActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicSimilarActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTitleUpdateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTrackUserActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTypeActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making a tracked topic from the track feed's "+". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the photo-taking test first: the app keeps the picture folder of its first run in this JVM, each test's folder is another
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopicCreateTest {
    private final Host host = new Host();

    /** The dialog on top of the screen. */
    static android.view.View dialog() {
        // Only the most recently created dialog is checked; it must still be showing, so a
        // dismissed dialog fails the assertion instead of being returned.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Confirms a one-time dialog (the templates' guide, the notice before a submit) when it shows: this JVM's other test may have seen it. */
    void confirmOnce() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog counts as the one-time kind only when it has an R.id.pj view; when none is
        // showing, nothing is clicked and no idle is spent.
        if (d != null && d.isShowing() && d.findViewById(R.id.pj) != null) {
            d.findViewById(R.id.pj).performClick();
            host.idle(Duration.ofMillis(100));
        }
    }

    /** Hands an activity's result back to the one that asked for it, as the system does. */
    void back(Activity from, Activity to, Intent request) {
        // The result is read only after the source activity finished, so a page that never called
        // finish fails here instead of handing back an unset result.
        assertTrue(from.isFinishing());
        // request must be the intent that started from, because receiveResult matches it to the
        // request code the caller used.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        host.idle(Duration.ofMillis(100));
    }

    /** The link the app opens after a topic is made, handed to the main screen: the track feed reloads; its header lists the person's own topics, the newest last: a swipe along it. */
    void ownTopicShown(MainTabActivity main, Intent home, String title) {
        // String.valueOf turns a missing data URI into "null", so a wrong intent fails this
        // assertion and does not throw a NullPointerException.
        assertEquals("xianzhi://home?page=track", String.valueOf(home.getData()));
        // The link reaches the main activity through onNewIntent, as it would reach an activity
        // already on top, not through a new start.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, home);
        CreateSteps.until(host, "the reloaded header", () -> {
            CardTrackHeaderView header = Host.find(main.getWindow().getDecorView(), CardTrackHeaderView.class);
            RecyclerView mine = header == null ? null : Host.find(header, RecyclerView.class);
            if (mine != null) {
                // The header list is scrolled 2000 px right on every poll, because the newest
                // topic is last and may stay off screen until the reload has filled the list.
                mine.scrollBy(2000, 0);
            }
            return Host.texts(main).contains(title);
        });
    }

    /** The track feed's "+" on the main screen: the templates page, once it shows the template. */
    Activity templates(MainTabActivity main, String template) {
        // host.tap reports whether the tab label was found and clicked.
        assertTrue(host.tap(main, "Track"));
        CreateSteps.shows(host, main, "跑者周报");
        main.findViewById(R.id.fz).performClick();
        Activity types = CreateSteps.next(host, TopicTypeActivity.class);
        confirmOnce();
        CreateSteps.shows(host, types, template);
        return types;
    }

    @Test
    public void keywordOnlyTopicIsMadeAndItsPageListsThePostsItMatches() throws Exception {
        MainTabActivity main = CreateSteps.mainSignedIn(host, "wx_code_1000001");
        Activity types = templates(main, "按关键词追踪");
        host.idle(Duration.ofSeconds(1));
        CreateSteps.tap(host, types, "按关键词追踪");
        ((EditText) dialog().findViewById(R.id.nr)).setText("十公里");
        dialog().findViewById(R.id.c_).performClick();
        Activity create = CreateSteps.next(host, TopicCreateActivity.class);
        CreateSteps.shows(host, create, "No tracked objects yet");
        // Clicking R.id.pi submits from the create page; a one-time notice may show first, and
        // once that passes the app starts the track-feed link.
        create.findViewById(R.id.pi).performClick();
        host.idle(Duration.ofMillis(100));
        confirmOnce();
        // awaitStarted waits up to 5 s for that link; the topic's default title comes from its
        // keyword.
        ownTopicShown(main, host.awaitStarted(Duration.ofSeconds(5)), "微博上有人提到「十公里」");
        CreateSteps.tap(host, main, "微博上有人提到「十公里」");
        Activity page = CreateSteps.next(host, TopicDetailActivity.class);
        // anyone's posts holding the keyword, from any topic
        CreateSteps.shows(host, page, "周五十公里");
        CreateSteps.shows(host, page, "今晚十公里 [赞]");
        // A post without the keyword is left out, so the page filters by keyword rather than
        // listing every post.
        assertFalse(Host.texts(page).contains("周一五公里"));
        host.shot(page, "create-keyword-topic");
    }

    @Test
    public void createsTopicFromTrackFeed() throws Exception {
        MainTabActivity main = CreateSteps.mainSignedIn(host, "wx_code_1000001");
        Activity types = templates(main, "关注几个人的动态");
        host.shot(types, "create-1-templates");
        CreateSteps.tap(host, types, "关注几个人的动态");

        Activity users = CreateSteps.next(host, TopicTrackUserActivity.class);
        // Typing into the page's first EditText searches users, and the matching names show once
        // the server answers.
        Host.find(users.getWindow().getDecorView(), EditText.class).setText("夜跑");
        CreateSteps.shows(host, users, "夜跑达人");
        CreateSteps.tap(host, users, "夜跑达人");
        CreateSteps.tap(host, users, "夜跑教练");
        host.shot(users, "create-2-users");
        // The next button's label carries the count of picked users, so it reads (2) only after
        // both taps registered.
        CreateSteps.tap(host, users, "下一步(2)");

        Activity similar = CreateSteps.next(host, TopicSimilarActivity.class);
        CreateSteps.shows(host, similar, "跑者周报");
        host.shot(similar, "create-3-similar");
        CreateSteps.tap(host, similar, "继续创建");

        Activity create = CreateSteps.next(host, TopicCreateActivity.class);
        // The default title names the first picked user and says they posted.
        CreateSteps.shows(host, create, "@夜跑达人等人发微博了");
        // the two picked users, not the "add user" tile beside them
        CreateSteps.shows(host, create, "2 tracked objects");
        host.shot(create, "create-4-create");

        // the type dialog: pictures only
        CreateSteps.tap(host, create, "Type");
        CreateSteps.tap(host, dialog(), "Pictures");
        CreateSteps.tap(host, dialog(), "保存");
        // After choosing Pictures, the default title changes its verb, so the title follows the
        // type.
        CreateSteps.shows(host, create, "@夜跑达人等人发图片了");

        CreateSteps.tap(host, create, "Edit keywords");
        // The editor's intent is kept so that back() can match the editor's result to this
        // request.
        Intent kwIntent = host.nextStarted();
        Activity keywords = host.start(kwIntent);
        ViewGroup must = keywords.findViewById(R.id.bo);
        // The last child of the R.id.bo list opens the input dialog; the word typed there joins
        // the must-keyword list.
        must.getChildAt(must.getChildCount() - 1).performClick();
        host.idle(Duration.ofMillis(100));
        ((EditText) dialog().findViewById(R.id.nr)).setText("十公里");
        CreateSteps.tap(host, dialog(), "OK");
        CreateSteps.shows(host, keywords, "十公里");
        host.shot(keywords, "create-5-keywords");
        CreateSteps.tap(host, keywords, "Save");
        // Nothing returns the result on its own here; back() hands the editor's lists to the
        // create page.
        back(keywords, create, kwIntent);

        // Clicking R.id.hv starts the title page for a result.
        create.findViewById(R.id.hv).performClick();
        Intent titleIntent = host.nextStarted();
        Activity title = host.start(titleIntent);
        ((EditText) title.findViewById(R.id.cj)).setText("夜跑达人的十公里");
        CreateSteps.tap(host, title, "保存");
        // The title is checked with the server before the page finishes, so the test waits for
        // finishing instead of idling a fixed time.
        CreateSteps.until(host, "title checked", title::isFinishing);
        back(title, create, titleIntent);
        CreateSteps.shows(host, create, "夜跑达人的十公里");

        // The storage permissions are granted before the cover is picked, so the album opens
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.hi).performClick();
        host.idle(Duration.ofMillis(100));
        Intent pick = host.nextStarted();
        Activity album = host.start(pick);
        // host.takePhoto gives the album a new picture, and the album then starts the crop page.
        host.takePhoto(album);
        Intent cropIntent = host.nextStarted();
        Activity crop = host.start(cropIntent);
        // a crop left with Back unchecks the new picture, which has no cell to uncheck it by, so the camera opens again
        crop.onBackPressed();
        back(crop, album, cropIntent);
        android.widget.GridView grid = Host.find(album.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Only the action of the next started intent is checked, without starting it; the album is
        // then left with Back, so this round gives the create page no cover.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, String.valueOf(host.nextStarted().getAction()));
        album.onBackPressed();
        back(album, create, pick);
        // A second round, this time confirming the crop.
        create.findViewById(R.id.hi).performClick();
        host.idle(Duration.ofMillis(100));
        pick = host.nextStarted();
        album = host.start(pick);
        host.takePhoto(album);
        cropIntent = host.nextStarted();
        crop = host.start(cropIntent);
        host.shot(crop, "create-6-crop");
        crop.findViewById(R.id.ak).performClick();
        // Clicking R.id.ak confirms the crop; cropping and saving may take longer, so the wait is
        // 30 s and its outcome is not asserted, but back() below fails if the crop page did not
        // finish.
        host.await(crop::isFinishing, Duration.ofSeconds(30));
        // Results go back in the order of the nested requests: crop to album, then album to the
        // create page.
        back(crop, album, cropIntent);
        back(album, create, pick);
        host.shot(create, "create-7-cover");

        CreateSteps.tap(host, create, "Preview");
        Activity preview = CreateSteps.next(host, TopicCreatePreviewActivity.class);
        CreateSteps.shows(host, preview, "夜跑达人的十公里");
        // the keyword lets through only the tracked user's posts that hold it
        CreateSteps.shows(host, preview, "周五十公里");
        assertFalse(Host.texts(preview).contains("周一五公里"));
        host.shot(preview, "create-8-preview");
        CreateSteps.tap(host, preview, "Submit");
        // Submitting may show the one-time notice first.
        confirmOnce();
        ownTopicShown(main, host.awaitStarted(Duration.ofSeconds(5)), "夜跑达人的十公里");
        host.shot(main, "create-9-track");
        // what was made: the cropped, uploaded cover, the type and the keyword
        JSONObject made = null;
        // The loop keeps the last topic whose title matches; if none matches, made stays null and
        // the next line throws a NullPointerException.
        for (Object t : ((JSONObject) ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("topics")) {
            made = "夜跑达人的十公里".equals(((JSONObject) t).getString("title")) ? (JSONObject) t : made;
        }
        assertTrue(made.getJSONObject("cover").getString("origin_url").contains("name=up"));
        // getString renders the stored list as JSON text, so the comparison is against its
        // serialised form; Pictures was saved as type "2".
        assertEquals("[\"2\"]", made.getJSONObject("trace").getString("types"));
        // The keyword added to the editor's must list is saved under both_kw.
        assertEquals("[\"十公里\"]", made.getJSONObject("trace").getString("both_kw"));
    }
}
