/*
 * Exercises sharing in Robolectric against the Host server: a post card's share sheet, the repost
 * page, a comment shared as an image, the image viewer's long-press sheet, a WeChat share answer,
 * and the screenshot snackbar. Helpers open a sheet from a card's more button and pick a target by
 * its label, search view trees for text, and read the latest toast whether it uses a custom view
 * or plain text. They also compare directory listings before and after to find the one file a save
 * wrote. Some tests sign in through host.mainSignedIn with a WeChat code; others reach the follow
 * page through Steps.followPage. MediaRows answers media-store queries with one fresh row that
 * points at the file the screenshot test writes.
 */
package com.sina.weibo.xianzhi.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.card.BaseCardView;
import com.sina.weibo.xianzhi.contact.ContactActivity;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.mainfeed.MainFeedPagerFragment;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;
import com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a post from its card in the follow feed: each target of the share sheet, a repost, a comment as an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final Host host = new Host();

    /** Phone and storage were granted on an earlier run, so no main screen here asks the system again. */
    @Before
    public void grantedEarlier() {
        host.grantedEarlier();
    }

    /** Signed in as 1000001: the card showing the text on the follow page of the home screen, scrolled to. */
    private View followCard(String text) {
        // Polls for up to twenty seconds. Each poll may scroll the follow list 300 pixels, so a
        // card further down is reached over several polls.
        MainTabActivity main = (MainTabActivity) host.mainSignedIn("wx_code_1000001");
        View[] card = new View[1];
        // A lambda cannot assign a local variable, so a one-element array carries the found card
        // out of the poll.
        assertTrue(text, host.await(() -> (card[0] = followCard(main, text)) != null, Duration.ofSeconds(20)));
        return card[0];
    }

    private static View followCard(MainTabActivity main, String text) {
        // Picks the pager child whose "position" argument is 0, among fragments that already have
        // a view. Any such fragment must have non-null arguments.
        for (android.support.v4.app.Fragment f : ((MainFeedPagerFragment) main.currentFragment).getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("position") == 0) {
                View v = startsWith(f.getView(), text);
                // Climbs from the matching text view to its enclosing BaseCardView. The result is
                // null if no ancestor is a card.
                while (v != null && !(v instanceof BaseCardView)) {
                    v = (View) v.getParent();
                }
                // When the text is missing or the card's bottom lies below the page, the list
                // scrolls 300 pixels. v is still returned, so a card that is partly off-screen
                // counts as found and ends the poll, while a null result makes await try again
                // after the scroll.
                if (v == null || v.getBottom() > f.getView().getHeight()) {
                    ((android.support.v7.widget.RecyclerView) org.robolectric.util.ReflectionHelpers.getField(f, "recyclerView")).scrollBy(0, 300);
                }
                return v;
            }
        }
        // Null when no follow-page fragment has a view yet. await then polls again without
        // scrolling.
        return null;
    }

    /** Taps the card's more button, then the sheet's target named label; the sheet closes. */
    private void share(View card, String label) {
        host.idle(Duration.ofMillis(600));
        // e0 is the card's more button, which opens the share sheet that choose() then reads.
        card.findViewById(R.id.e0).performClick();
        choose(label);
    }

    /** Taps the target named label of the sheet just opened; the sheet closes. */
    private void choose(String label) {
        // Takes the most recent dialog ShadowDialog recorded, so a sheet must be the last dialog
        // opened before this runs.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Host.find(sheet.getWindow().getDecorView(), label).performClick();
        host.idle(Duration.ofMillis(200));
        // The label doubles as the failure message, naming the target whose tap left the sheet
        // open.
        assertFalse(label, sheet.isShowing());
    }

    /** From the card's repost button: the repost page. */
    private ShareToWBActivity repostPage() {
        View card = Steps.scrollToPost(host, Steps.followPage(host), "3001");
        host.idle(Duration.ofMillis(600));
        // h7 is the repost button. The intent it starts is collected within three seconds and
        // launched, so the method returns a running page.
        card.findViewById(R.id.h7).performClick();
        return (ShareToWBActivity) host.start(host.awaitStarted(Duration.ofSeconds(3)));
    }

    /** The first visible text view whose text starts with the label. */
    private static View startsWith(View v, String label) {
        // Only a TextView gets non-null text. Unlike MainFeedTest.find, this matches a prefix and
        // skips invisible views, but it checks only the view's own visibility, not its parents'.
        // The search is depth-first and stops at the first match.
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (text != null && text.startsWith(label) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = startsWith(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String toast() {
        // Null means no toast since the last ShadowToast.reset. The toast is the latest one only,
        // so earlier toasts are not seen.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        View v = t.getView();
        // For a custom toast view, the first non-empty TextView inside it gives the text. When
        // there is none, or the toast has no view, the text recorded by the shadow is used
        // instead.
        TextView text = v instanceof TextView ? (TextView) v : findText(v);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    private static TextView findText(View v) {
        // Checks each child before descending into it, and never checks v itself. Empty text views
        // are passed over, so a blank title does not hide the message below it.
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
        View card = Steps.scrollToPost(host, Steps.followPage(host), "3001");
        // The card's private cardInfo gives the expected text and url for the system share below.
        MBlogCardInfo post = org.robolectric.util.ReflectionHelpers.getField(card, "cardInfo");

        share(card, "WeChat");
        assertEquals("请先安装微信", toast());
        share(card, "Moments");
        assertEquals("请先安装微信", toast());
        // Cleared before QQ, so the earlier WeChat toast cannot satisfy the next check, which
        // compares only the latest toast.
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
        // "More" starts a system chooser. The text it wraps is the post text followed directly by
        // its url, with no separator between them.
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(post.text + post.url, send.getStringExtra(Intent.EXTRA_TEXT));
        share(card, "Microblog");
        Intent repost = host.nextStarted();
        assertEquals(ShareToWBActivity.class.getName(), repost.getComponent().getClassName());
        // The repost page receives the whole card info as a Serializable extra under
        // "weibo_cardinfo", and its mid identifies the post.
        assertEquals("3001", ((MBlogCardInfo) repost.getSerializableExtra("weibo_cardinfo")).mid);
    }

    @Test
    public void repostAsksBeforeLeavingAndShowsItsTextInTheFollowFeed() throws Exception {
        ShareToWBActivity page = repostPage();
        assertTrue(Host.texts(page).contains("今晚十公里 [赞]"));
        // Leaving the repost page asks first. Tapping cancel must close the dialog and keep the
        // page open.
        page.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(Host.find(confirm.getWindow().getDecorView(), "是否确认退出本次编辑"));
        assertTrue(host.tap(page, host.app.getString(R.string.dialog_cancel)));
        assertFalse(confirm.isShowing() || page.isFinishing());
        ((TextView) page.findViewById(R.id.ci)).setText("一起跑吧");
        host.shot(page, "share-repost");
        assertTrue(host.tap(page, "发布"));
        // Publishing finishes the page only after the server answers, so the wait allows ten
        // seconds.
        assertTrue(host.await(page::isFinishing, Duration.ofSeconds(10)));
        assertEquals("分享成功", toast());

        // followCard signs in again and polls the follow feed until a card shows the new text.
        assertNotNull(followCard("一起跑吧"));
    }

    @Test
    public void commentSharedAsAnImageIsSavedAsJpeg() throws Exception {
        View card = Steps.scrollToPost(host, Steps.followPage(host), "3001");
        host.idle(Duration.ofMillis(600));
        card.findViewById(R.id.h4).performClick();
        Activity detail = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue(host.await(() -> startsWith(detail.getWindow().getDecorView(), "羡慕") != null, Duration.ofSeconds(20)));
        startsWith(detail.getWindow().getDecorView(), "羡慕").performClick();
        // The row's clickable item is the parent of the "Share" text view in the popup that the
        // comment tap opens.
        View share = Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Share");
        ((View) share.getParent()).performClick();
        host.idle(Duration.ofMillis(300));
        File dir = new File(FileUtils.getImageDir());
        // The listing is taken before anything is saved, so added() can later find exactly the one
        // file Save writes.
        File[] before = dir.listFiles();
        // Cancel writes no picture: the one Save adds below is the only new file
        Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel").performClick();
        startsWith(detail.getWindow().getDecorView(), "羡慕").performClick();
        share = Host.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Share");
        ((View) share.getParent()).performClick();
        host.idle(Duration.ofMillis(300));

        Dialog sheet = ShadowDialog.getLatestDialog();
        Host.find(sheet.getWindow().getDecorView(), "Save").performClick();
        host.idle(Duration.ofMillis(200));
        assertEquals("Saved to album", toast());
        File jpeg = added(dir, before);
        byte[] head = head(jpeg, 2);
        // 0xFF 0xD8 is the JPEG start-of-image marker. It is checked together with the .jpg name.
        assertTrue(jpeg.getName().endsWith(".jpg") && head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void wechatShareAnswerCountsTheShare() {
        host.mainSignedIn("wx_code_1000001");
        com.alibaba.fastjson.JSONObject store = org.robolectric.util.ReflectionHelpers.getField(Host.server(), "store");
        // The count under key "1000001:1" defaults to 0 when the store has no task_scores yet, so
        // the first share also reads as before + 1.
        int before = store.containsKey("task_scores") ? store.getJSONObject("task_scores").getIntValue("1000001:1") : 0;
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        android.os.Bundle extras = new android.os.Bundle();
        // A new SendMessageToWX.Resp with its default fields is packed into the extras of the
        // intent that wechatAnswer builds.
        resp.toBundle(extras);
        Activity entry = host.start(host.wechatAnswer(0, null).putExtras(extras));
        // The answer's activity finishes straight away in onCreate. The count is then checked on
        // the server for up to ten seconds.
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

    @Test
    public void repostTextTakesAnEmotionAndAContactFromThePicker() {
        ShareToWBActivity page = repostPage();
        EditText input = page.findViewById(R.id.ci);
        View cell = Host.emotionCell(page.findViewById(R.id.cc));
        // The emotion's name is read from the cell's tag before the click, since the click puts
        // that name into the input.
        String emotion = ((Emotion) cell.getTag(R.id.mv)).chsName;
        cell.performClick();
        page.findViewById(R.id.fn).performClick();
        // R.id.fn starts ContactActivity for a result. The intent is taken from the host rather
        // than auto-started.
        Intent pick = host.nextStarted();
        assertEquals(ContactActivity.class.getName(), pick.getComponent().getClassName());
        Activity contacts = host.start(pick);
        assertTrue(host.await(() -> Host.find(contacts.getWindow().getDecorView(), "话题作者") != null, Duration.ofSeconds(20)));
        View row = Host.find(contacts.getWindow().getDecorView(), "话题作者");
        // Climbs from the name text to the row view, which owns the click that sets the result and
        // finishes the picker.
        while (!(row instanceof com.sina.weibo.xianzhi.contact.ItemContactUserView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(contacts.isFinishing());
        // The picker's result code and intent are handed back by hand through receiveResult,
        // because the activities are driven one by one here.
        shadowOf(page).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        host.idle(Duration.ofMillis(100));
        // The input ends up holding the emotion name, then "@" and the contact's name, with a
        // trailing space.
        assertEquals(emotion + "@话题作者 ", input.getText().toString());
    }

    /** An empty text is sent as it is: the repost is published with an empty text. */
    @Test
    public void repostWithEmptyTextIsPublished() {
        ShareToWBActivity page = repostPage();
        assertTrue(host.tap(page, "发布"));
        assertTrue(host.await(page::isFinishing, Duration.ofSeconds(10)));
        assertEquals("分享成功", toast());
        com.alibaba.fastjson.JSONArray posts = ((com.alibaba.fastjson.JSONObject) org.robolectric.util.ReflectionHelpers.getField(Host.server(), "store")).getJSONArray("posts");
        // The repost is the last entry in the store's posts. It points at 3001 through
        // retweeted_mid and is owned by user 1000001.
        com.alibaba.fastjson.JSONObject repost = posts.getJSONObject(posts.size() - 1);
        assertEquals("3001", repost.getString("retweeted_mid"));
        assertEquals("1000001", repost.getString("user_id"));
    }

    /** Long press on a picture in the viewer: save the original; WeChat (picture, emoji) and QQ say they are not installed. */
    @Test
    public void imageViewerLongPressSavesTheOriginalAndSharesIt() {
        View card = Steps.scrollToPost(host, Steps.followPage(host), "3101");
        ((java.util.List<View>) org.robolectric.util.ReflectionHelpers.getField(card, "cardImageViews")).get(0).performClick();
        Activity viewer = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue("large image", host.await(() -> {
            View root = viewer.getWindow().getDecorView(); // one frame drawn: the zoom views load on drawing
            root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            return viewer.findViewById(R.id.ey).getVisibility() == View.GONE;
        }, Duration.ofSeconds(8)));
        File dir = new File(FileUtils.getImageDir());
        // Zero when the image directory does not exist yet, so exactly one file must appear after
        // Save.
        int before = dir.exists() ? dir.listFiles().length : 0;
        longPress(viewer, "Save");
        assertTrue(host.await(() -> "Saved to album".equals(toast()), Duration.ofSeconds(10)));
        File[] after = dir.listFiles();
        assertEquals(before + 1, after.length);
        for (String target : new String[]{"WeChat", "Moments", "WeChat emoji"}) {
            // Reset before each target, so each comparison reads that target's own toast; the
            // target's label names any failure.
            ShadowToast.reset();
            longPress(viewer, target);
            assertEquals(target, "请先安装微信", toast());
        }
        longPress(viewer, "QQ");
        // In the viewer, QQ gives a different message from the card sheet's "QQ is not installed".
        assertEquals("请先安装QQ", toast());
    }

    /** An animated picture (GIF) in the viewer: once loaded, a hint says a long press saves or shares it; its sheet keeps save, WeChat emoji and cancel; save stores the GIF; the emoji share says WeChat is missing. */
    @Test
    public void gifLongPressSavesTheGifAndOffersOnlyTheEmoji() throws Exception {
        View card = Steps.scrollToPost(host, Steps.followPage(host), "3000");
        ((java.util.List<View>) org.robolectric.util.ReflectionHelpers.getField(card, "cardImageViews")).get(0).performClick();
        Activity viewer = host.start(host.awaitStarted(Duration.ofSeconds(3)));
        assertTrue("hint once the GIF is loaded", host.await(() -> {
            // The GIF loads only after a frame is drawn, and its hint toast is the signal that
            // loading has ended.
            ImageViewerTest.frame(viewer); // drawn: the picture loads at its laid-out size
            return "Long-press the GIF to save or share it".equals(toast());
        }, Duration.ofSeconds(8)));
        // Keeps the sheet's view tree to check which labels exist. Host.find returns null for
        // labels the sheet leaves out.
        View sheet = longPress(viewer).getWindow().getDecorView();
        for (String shown : new String[]{"Save", "WeChat emoji", "Cancel"}) {
            assertNotNull(shown, Host.find(sheet, shown));
        }
        for (String hidden : new String[]{"WeChat", "Moments", "QQ"}) {
            assertNull(hidden, Host.find(sheet, hidden));
        }
        choose("Cancel");
        File dir = new File(FileUtils.getImageDir());
        // The listing is taken after Cancel, so added() below credits only the save that follows.
        File[] before = dir.listFiles();
        ShadowToast.reset();
        longPress(viewer);
        choose("Save");
        assertTrue(host.await(() -> "Saved to album".equals(toast()), Duration.ofSeconds(10)));
        File gif = added(dir, before);
        // The first six bytes, read as US-ASCII, must be the GIF89a signature, together with the
        // .gif name.
        assertTrue(gif.getName(), gif.getName().endsWith(".gif") && "GIF89a".equals(new String(head(gif, 6), "US-ASCII")));
        ShadowToast.reset();
        longPress(viewer);
        choose("WeChat emoji");
        assertEquals("请先安装微信", toast());
    }

    /** The one file in dir that was not among before (a listing's order is not the order of writing). */
    private static File added(File dir, File[] before) {
        // The listing is copied into a mutable list before removeAll. A null before, meaning the
        // directory was missing earlier, counts as empty.
        java.util.List<File> files = new java.util.ArrayList<>(java.util.Arrays.asList(dir.listFiles()));
        files.removeAll(java.util.Arrays.asList(before == null ? new File[0] : before));
        // Exactly one new file is required, and the failure message prints the remaining files.
        assertEquals(files.toString(), 1, files.size());
        return files.get(0);
    }

    /** The first n bytes of the file. */
    private static byte[] head(File file, int n) throws java.io.IOException {
        byte[] head = new byte[n];
        try (java.io.FileInputStream in = new java.io.FileInputStream(file)) {
            // A single read must fill all n bytes. A shorter file returns fewer bytes or -1 and
            // fails the assertion.
            assertEquals(n, in.read(head));
        }
        return head;
    }

    private void longPress(Activity viewer, String label) {
        longPress(viewer);
        choose(label);
    }

    /** A finger held on the middle of the viewer's screen: the sheet it opens. */
    private Dialog longPress(Activity viewer) {
        // DOWN and UP share one downTime and land on the screen's centre. The 800 ms idle between
        // them exceeds the platform's default 500 ms long-press timeout, so the viewer opens its
        // sheet, which is then read as the latest dialog.
        long t = android.os.SystemClock.uptimeMillis();
        View screen = viewer.getWindow().getDecorView();
        viewer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, screen.getWidth() / 2, screen.getHeight() / 2, 0));
        host.idle(Duration.ofMillis(800));
        viewer.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 800, android.view.MotionEvent.ACTION_UP, screen.getWidth() / 2, screen.getHeight() / 2, 0));
        return ShadowDialog.getLatestDialog();
    }

    /** A screenshot the system's media store just took in (the screenshot file, added now). */
    public static final class MediaRows extends ContentProvider {
        /**
         * Static, so the test can set the path before Robolectric builds the provider. query()
         * reads it on each call.
         */
        static String screenshot;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the uri, projection, selection and sort order. It always returns one row
            // whose DATE_ADDED is the current time in seconds (milliseconds / 1000, the unit that
            // column uses) and whose DATA is the screenshot path, so any query sees an image added
            // just now.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA});
            rows.addRow(new Object[]{System.currentTimeMillis() / 1000, screenshot});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/png, which matches the PNG file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update change nothing
            // and report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A new screenshot file: a snackbar over the main screen offers four targets; QQ says it is not installed. */
    @Test
    public void newScreenshotIsOfferedForSharing() throws Exception {
        Activity main = host.mainSignedIn("wx_code_1000001");
        // A small 108 x 192 PNG is written under Pictures/Screenshots, and its path is then stored
        // in MediaRows.screenshot.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaRows.screenshot = shot.getPath();
        // Registered under MediaStore.AUTHORITY, so resolver queries for media images reach
        // MediaRows.
        Robolectric.buildContentProvider(MediaRows.class).create(MediaStore.AUTHORITY);
        // Notifying the external images uri wakes any observer registered on it. That observer
        // then queries and gets the one fresh row.
        host.app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        host.idle(Duration.ofMillis(300));
        // All four share targets of the snackbar must be shown over the main screen.
        for (int id : new int[]{R.id.iv_share_to_friendcircle, R.id.iv_share_to_wechat, R.id.iv_share_to_weibo, R.id.iv_share_to_qq}) {
            assertTrue(main.findViewById(id).isShown());
        }
        host.shot(main, "share-screenshot");
        main.findViewById(R.id.iv_share_to_qq).performClick();
        assertEquals("QQ is not installed", toast());
        host.idle(Duration.ofMillis(500));
        // After the tap and a 500 ms idle, the QQ view has left the hierarchy, so findViewById
        // returns null.
        assertNull(main.findViewById(R.id.iv_share_to_qq));
    }
}
