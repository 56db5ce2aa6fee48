/*
 * Runs two Robolectric checks on a topic's page, with each step going through the shared Host and
 * the CreateSteps helpers. The signed-out check taps the page's publish button and expects a
 * login-choice dialog, with no activity started. The signed-in check reaches a tracked topic from
 * the main tab's Track list and opens the card editor from the title-bar menu. It then renames the
 * topic in a separate title screen and saves. Finally it follows the home link back to the main
 * tab, where the new name must show both in the list and on the reopened page.
 */
package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.login.dialog.LoginChoiceDialog;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTitleUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The author edits a tracked topic from its page's menu; before that (JUnit's default order runs it first), publishing signed out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicEditTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a Host of its own.
     */
    private final Host host = new Host();

    @Test
    public void signedOutPublishAsksToLogInFirst() {
        // opened as a topic card opens it, before anyone signed in on this device
        Activity page = CreateSteps.openTopic(host, "2101");
        CreateSteps.shows(host, page, "周五十公里");
        page.findViewById(R.id.fy).performClick();
        // Gives the click's posted work time to show the dialog before it is checked.
        host.idle(Duration.ofMillis(100));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginChoiceDialog && ShadowDialog.getLatestDialog().isShowing());
        // A null here means the tap started no screen, so publishing waits on a login.
        assertNull(host.nextStarted());
    }

    @Test
    public void authorRenamesTopicFromItsPage() throws Exception {
        MainTabActivity main = CreateSteps.mainSignedIn(host, "wx_code_1000301");
        assertTrue(host.tap(main, "Track"));
        CreateSteps.shows(host, main, "夜跑打卡");
        CreateSteps.tap(host, main, "夜跑打卡");
        Activity page = CreateSteps.next(host, TopicDetailActivity.class);
        CreateSteps.shows(host, page, "夜跑打卡");
        // the menu icon in the title bar, then "Edit card"
        ((GeneralTitleView) page.findViewById(R.id.no)).getRightContainer().getChildAt(1).performClick();
        host.idle(Duration.ofMillis(100));
        CreateSteps.tap(host, TopicCreateTest.dialog(), "Edit card");

        Activity edit = CreateSteps.next(host, TopicCreateActivity.class);
        CreateSteps.shows(host, edit, "话题作者");
        CreateSteps.shows(host, edit, "夜跑打卡");
        host.shot(edit, "edit-1");
        edit.findViewById(R.id.hv).performClick();
        // The editor asks for the title screen, and the test starts that screen itself from the
        // same Intent.
        Intent titleIntent = host.nextStarted();
        Activity title = host.start(titleIntent);
        assertEquals(TopicTitleUpdateActivity.class.getName(), titleIntent.getComponent().getClassName());
        ((EditText) title.findViewById(R.id.cj)).setText("夜跑打卡周刊");
        CreateSteps.tap(host, title, "保存");
        CreateSteps.until(host, "title checked", title::isFinishing);
        // Robolectric does not hand results between activities, so the title screen's code and
        // Intent go back to the editor by hand, as if the screen had closed.
        shadowOf(edit).receiveResult(titleIntent, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
        CreateSteps.shows(host, edit, "夜跑打卡周刊");
        CreateSteps.tap(host, edit, "Save changes");

        // Saving answers only after its request completes, so this waits up to five seconds for
        // the home link.
        Intent home = host.awaitStarted(Duration.ofSeconds(5));
        assertEquals("xianzhi://home?page=track", String.valueOf(home.getData()));
        // The main tab is already open, so the link arrives to it as a new Intent rather than as a
        // fresh activity.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, home);
        CreateSteps.shows(host, main, "夜跑打卡周刊");
        CreateSteps.tap(host, main, "夜跑打卡周刊");
        Activity renamed = CreateSteps.next(host, TopicDetailActivity.class);
        CreateSteps.shows(host, renamed, "夜跑打卡周刊");
        host.shot(renamed, "edit-2");
    }
}
