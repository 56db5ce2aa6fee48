package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a post from its card in the follow feed: each target of the share sheet, a repost, a comment as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final Host host = new Host();

    /** Signed in as 1000001: the card showing the text on the follow page of the home screen, scrolled to. */
    private View followCard(String text) {
        MainTabActivity main = (MainTabActivity) host.mainSignedIn("wx_code_1000001");
        View[] card = new View[1];
        assertTrue(text, host.await(() -> (card[0] = followCard(main, text)) != null, Duration.ofSeconds(20)));
        return card[0];
    }

    private static View followCard(MainTabActivity main, String text) {
        for (android.support.v4.app.Fragment f : ((MainFeedPagerFragment) main.currentFragment).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("position") == 0) {
                View v = find(f.getView(), text, false);
                while (v != null && !(v instanceof BaseCardView)) {
                    v = (View) v.getParent();
                }
                if (v == null || v.getBottom() > f.getView().getHeight()) {
                    ((android.support.v7.widget.RecyclerView) org.robolectric.util.ReflectionHelpers.getField(f, "recyclerView")).scrollBy(0, 300);
                }
                return v;
            }
        }
        return null;
    }

    /** Taps the card's more button, then the sheet's target named label; the sheet closes. */
    private void share(View card, String label) {
        host.idle(Duration.ofMillis(600));
        card.findViewById(R.id.e0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        find(sheet.getWindow().getDecorView(), label).performClick();
        host.idle(Duration.ofMillis(200));
        assertFalse(label, sheet.isShowing());
    }

    private static View find(View v, String label) {
        return find(v, label, true);
    }

    /** The first visible text view showing the label (or, not exact, a text starting with it). */
    private static View find(View v, String label, boolean exact) {
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (text != null && (exact ? text.equals(label) : text.startsWith(label)) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label, exact);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        TextView text = v instanceof TextView ? (TextView) v : findText(v);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    private static TextView findText(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = ((ViewGroup) v).getChildAt(i);
            if (c instanceof TextView && ((TextView) c).getText().length() > 0) {
                return (TextView) c;
            }
            TextView t = findText(c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void cardShareSheetTakesEachTargetToItsOutcome() {
        View card = followCard("今晚十公里");
        MBlogCardInfo post = org.robolectric.util.ReflectionHelpers.getField(card, "cardInfo");

        share(card, "WeChat");
        assertEquals("请先安装微信", toast());
        share(card, "Moments");
        assertEquals("请先安装微信", toast());
        ShadowToast.reset();
        share(card, "QQ");
        assertEquals("QQ is not installed", toast());
        ShadowToast.reset();
        share(card, "Qzone");
        assertEquals("QQ is not installed", toast());

        share(card, "Copy link");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/post/3001?cardid=2001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        share(card, "More");
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(post.text + post.url, send.getStringExtra(Intent.EXTRA_TEXT));
        share(card, "Microblog");
        Intent repost = host.nextStarted();
        assertEquals(ShareToWBActivity.class.getName(), repost.getComponent().getClassName());
        assertEquals("3001", ((MBlogCardInfo) repost.getSerializableExtra("weibo_cardinfo")).mid);
    }

    @Test
    public void repostAsksBeforeLeavingAndShowsItsTextInTheFollowFeed() throws Exception {
        View card = followCard("今晚十公里");
        host.idle(Duration.ofMillis(600));
        card.findViewById(R.id.h7).performClick();
        ShareToWBActivity page = (ShareToWBActivity) host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(Host.texts(page).contains("今晚十公里 [赞]"));
        page.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(find(confirm.getWindow().getDecorView(), "是否确认退出本次编辑"));
        assertTrue(host.tap(page, host.app.getString(R.string.dialog_cancel)));
        assertFalse(confirm.isShowing() || page.isFinishing());
        ((TextView) page.findViewById(R.id.ci)).setText("一起跑吧");
        host.shot(page, "share-repost");
        assertTrue(host.tap(page, "发布"));
        assertTrue(host.await(page::isFinishing, Duration.ofSeconds(10)));
        assertEquals("分享成功", toast());

        assertNotNull(followCard("一起跑吧"));
    }

    @Test
    public void commentSharedAsAnImageIsSavedAsJpeg() throws Exception {
        View card = followCard("今晚十公里");
        host.idle(Duration.ofMillis(600));
        card.findViewById(R.id.h4).performClick();
        Activity detail = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(host.await(() -> find(detail.getWindow().getDecorView(), "羡慕", false) != null, Duration.ofSeconds(20)));
        find(detail.getWindow().getDecorView(), "羡慕", false).performClick();
        View share = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Share");
        ((View) share.getParent()).performClick();
        host.idle(Duration.ofMillis(300));

        File dir = new File(FileUtils.getImageDir());
        File[] before = dir.listFiles();
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(sheet.getWindow().getDecorView(), "Save").performClick();
        host.idle(Duration.ofMillis(200));
        assertEquals("Saved to album", toast());
        File[] after = dir.listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        File jpeg = after[after.length - 1];
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(jpeg)) {
            assertEquals(2, in.read(head));
        }
        assertTrue(jpeg.getName().endsWith(".jpg") && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void wechatShareAnswerCountsTheShare() {
        host.mainSignedIn("wx_code_1000001");
        com.alibaba.fastjson.JSONObject store = org.robolectric.util.ReflectionHelpers.getField(Host.server(), "store");
        int before = store.containsKey("task_scores") ? store.getJSONObject("task_scores").getIntValue("1000001:1") : 0;
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        Activity entry = host.start(host.wechatAnswer(0, null).putExtras(extras));
        assertTrue(entry.isFinishing());
        assertTrue(host.await(() -> store.containsKey("task_scores")
                && store.getJSONObject("task_scores").getIntValue("1000001:1") == before + 1, Duration.ofSeconds(10)));
    }

    @Test
    public void topicSharedToMicroblogIsPublishedInTheFollowFeed() {
        host.mainSignedIn("wx_code_1000001");
        Activity topic = host.start(new Intent(host.app, TopicDetailActivity.class).putExtra("cardid", "2001"));
        assertTrue(host.await(() -> Host.texts(topic).contains("创建者:话题作者"), Duration.ofSeconds(20)));
        ((View) org.robolectric.util.ReflectionHelpers.getField(topic.findViewById(R.id.no), "rightContainer")).performClick();
        assertTrue(host.tap(topic, "Microblog"));
        ShareToWBActivity page = (ShareToWBActivity) host.start(host.nextStarted());
        ((TextView) page.findViewById(R.id.ci)).setText("周末一起夜跑");
        assertTrue(host.tap(page, "发布"));
        assertTrue(host.await(page::isFinishing, Duration.ofSeconds(10)));

        assertNotNull(followCard("周末一起夜跑"));
    }
}
