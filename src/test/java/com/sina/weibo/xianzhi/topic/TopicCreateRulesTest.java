/*
 * Checks the limits the topic-making screens enforce, with each test opening its screen straight
 * from an Intent rather than walking the whole flow. Templates either start the create page with
 * no keyword list, or pass one keyword from a dialog that drops commas and refuses more than 10
 * characters. The keyword editor refuses a keyword already present and returns all three lists.
 * The title page checks length itself and uniqueness on the server. A topic limit set in the
 * server's store blocks creation from both the track feed's "+" and the own-topics page.
 */
package com.sina.weibo.xianzhi.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.activity.TopicCreateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicKeyWordEditorActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTitleUpdateActivity;
import com.sina.weibo.xianzhi.topic.activity.TopicTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the topic-making screens keep: templates by their "to", keywords, titles, the topic limit. */
@RunWith(RobolectricTestRunner.class)
public class TopicCreateRulesTest {
    /**
     * JUnit builds a new instance for each test method, so each test has its own Host.
     */
    private final Host host = new Host();

    /** The templates page as the track feed's "+" opens it, its one-time guide closed. */
    private Activity templates() {
        Activity types = host.start(new Intent(host.app, TopicTypeActivity.class));
        // The templates page opens with its guide dialog, which must be closed before the
        // templates can be tapped.
        CreateSteps.tap(host, TopicCreateTest.dialog(), "Got it");
        CreateSteps.shows(host, types, "按关键词追踪");
        host.idle(Duration.ofSeconds(1));
        return types;
    }

    @Test
    public void templatesOpenCreateDirectlyOrThroughTheKeywordDialog() {
        Activity types = templates();
        CreateSteps.tap(host, types, "从头开始");
        // nextStarted hands back the intent the tap asked for without starting it, so its extras
        // can be checked first.
        Intent direct = host.nextStarted();
        assertEquals(TopicCreateActivity.class.getName(), direct.getComponent().getClassName());
        // Starting from scratch passes no must-keyword list at all, not an empty one.
        assertNull(direct.getStringArrayListExtra("extra_must_key_words"));

        host.idle(Duration.ofSeconds(1));
        CreateSteps.tap(host, types, "按关键词追踪");
        EditText input = TopicCreateTest.dialog().findViewById(R.id.nr);
        View ok = TopicCreateTest.dialog().findViewById(R.id.c_);
        // on opening, empty: no warning yet
        assertNull(Host.find(TopicCreateTest.dialog(), "A keyword can have at most 10 characters"));
        // The comma is dropped as the text is set, so "半,马" reads back as "半马".
        input.setText("半,马");
        assertEquals("半马", input.getText().toString());
        // Eleven characters, one over the limit: the OK view turns disabled and the warning
        // appears in the dialog.
        input.setText("一二三四五六七八九十一");
        assertFalse(ok.isEnabled());
        assertTrue(Host.find(TopicCreateTest.dialog(), "A keyword can have at most 10 characters") != null);
        input.setText("半马");
        ok.performClick();
        Intent keyword = host.nextStarted();
        // The keyword arrives as a one-element must-keyword list; the create page builds its
        // default title from it and starts with no tracked objects.
        assertEquals(Arrays.asList("半马"), keyword.getStringArrayListExtra("extra_must_key_words"));
        Activity create = host.start(keyword);
        CreateSteps.shows(host, create, "微博上有人提到「半马」");
        CreateSteps.shows(host, create, "No tracked objects yet");
    }

    @Test
    public void keywordEditorRefusesADuplicateAndReturnsItsLists() {
        Intent intent = new Intent(host.app, TopicKeyWordEditorActivity.class)
                .putStringArrayListExtra("extra_must_key_words", new ArrayList<>(Arrays.asList("夜跑")));
        Activity editor = host.start(intent);
        // The last child of the R.id.bp list opens the keyword input dialog; the word typed there
        // joins the not-keyword list.
        ViewGroup not = editor.findViewById(R.id.bp);
        not.getChildAt(not.getChildCount() - 1).performClick();
        host.idle(Duration.ofMillis(100));
        ((EditText) TopicCreateTest.dialog().findViewById(R.id.nr)).setText("下雨");
        CreateSteps.tap(host, TopicCreateTest.dialog(), "OK");
        ViewGroup must = editor.findViewById(R.id.bo);
        // The must list already holds 夜跑 from the intent extra, so adding it again is refused with
        // a toast and the list keeps a single entry.
        must.getChildAt(must.getChildCount() - 1).performClick();
        host.idle(Duration.ofMillis(100));
        ((EditText) TopicCreateTest.dialog().findViewById(R.id.nr)).setText("夜跑");
        CreateSteps.tap(host, TopicCreateTest.dialog(), "OK");
        CreateSteps.toasted(host, "已有关键词");
        CreateSteps.tap(host, editor, "Save");
        // The editor was started without a requesting activity, so its result is read from the
        // shadow.
        Intent result = org.robolectric.Shadows.shadowOf(editor).getResultIntent();
        assertEquals(Arrays.asList("夜跑"), result.getStringArrayListExtra("extra_must_key_words"));
        assertEquals(Arrays.asList("下雨"), result.getStringArrayListExtra("extra_not_key_words"));
        // The could-keyword list comes back empty rather than absent.
        assertEquals(Arrays.asList(), result.getStringArrayListExtra("extra_could_key_words"));
    }

    @Test
    public void titleCheckRefusesLongAndTakenTitles() {
        Activity title = host.start(new Intent(host.app, TopicTitleUpdateActivity.class).putExtra("topic_title", "我的主题"));
        EditText text = title.findViewById(R.id.cj);
        // Twenty-six characters, one over the 25 the toast names; the check fails before any
        // server call.
        text.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六");
        CreateSteps.tap(host, title, "保存");
        CreateSteps.toasted(host, "最多25个字");
        // another topic holds this title: the server refuses it and the page stays open
        text.setText("跑者周报");
        CreateSteps.tap(host, title, "保存");
        CreateSteps.toasted(host, "标题已被使用");
        // A refused title leaves the page open; only an accepted title finishes it and returns the
        // title as its result.
        assertFalse(title.isFinishing());
        // 28 ASCII characters count as 14 words, on the server as in the app: 18 in all
        text.setText("Weekly digest of night runs 跑者日报");
        CreateSteps.tap(host, title, "保存");
        CreateSteps.until(host, "the title accepted", title::isFinishing);
        assertEquals("Weekly digest of night runs 跑者日报", org.robolectric.Shadows.shadowOf(title).getResultIntent().getStringExtra("topic_title"));
    }

    @Test
    public void atTheTopicLimitTheTrackFeedPlusShowsTheServersMessage() {
        JSONObject store = ReflectionHelpers.getField(Host.server(), "store");
        // With the limit at 1, the signed-in account's "+" shows the server's refusal instead of
        // starting the templates page.
        store.put("contribute_limit", 1);
        MainTabActivity main = CreateSteps.mainSignedIn(host, "wx_code_1000001");
        assertTrue(host.tap(main, "Track"));
        CreateSteps.shows(host, main, "跑者周报");
        main.findViewById(R.id.fz).performClick();
        CreateSteps.toasted(host, "最多创建1个话题");
        // No activity is started once the quota is reached.
        assertNull(host.nextStarted());
        // the same quota on the own topics page of the "Me" tab
        CreateSteps.tap(host, main, "Me");
        CreateSteps.tap(host, main, "My topics");
        CreateSteps.shows(host, main, "我的读书角");
        // The own-topics page is a fragment tagged createlist inside the main activity, so its
        // title view is reached through the fragment manager.
        View page = main.getSupportFragmentManager().findFragmentByTag("createlist").getView();
        ((GeneralTitleView) page.findViewById(R.id.n9)).getRightContainer().performClick();
        // This page's toast words the quota differently from the track feed's, though both carry
        // the limit of 1.
        CreateSteps.toasted(host, "You can create at most 1 topics");
        assertNull(host.nextStarted());
    }
}
