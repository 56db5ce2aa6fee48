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

import com.sina.weibo.xianzhi.video.ResourceIds;
import com.sina.weibo.xianzhi.video.activity.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The share sheet of a video post, opened from the player's share button, each target to its outcome. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final Host host = new Host();
    private Activity video;

    /** Taps the player's share button, then the sheet's target named label. */
    private void share(String label) {
        video.findViewById(ResourceIds.IdRes.iv_mediacontroller_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(label, click(sheet.getWindow().getDecorView(), label));
        host.idle(Duration.ofMillis(200));
        assertTrue(!sheet.isShowing());
    }

    private static boolean click(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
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
    public void eachTargetReachesItsOutcome() throws Exception {
        VideoTest.decoder();
        Intent intent = new Intent(host.app, VideoActivity.class);
        intent.putExtra("mbloginfo", VideoTest.videoPost());
        video = host.start(intent);
        host.idle(Duration.ofMillis(1000));
        VideoTest.surfaces(video.getWindow().getDecorView());
        host.idle(Duration.ofMillis(300));

        share("WeChat");
        assertEquals("请先安装微信", toast());
        share("Moments");
        assertEquals("请先安装微信", toast());
        share("QQ");
        assertEquals("QQ is not installed", toast());
        share("Copy link");
        ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(VideoTest.videoPost().url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        share("More");
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("夜跑视频"));
        share("Microblog");
        Intent repost = host.nextStarted();
        assertEquals("com.sina.weibo.xianzhi.share.dialog.ShareToWBActivity", repost.getComponent().getClassName());
        assertEquals("3102", ((com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo) repost.getSerializableExtra("weibo_cardinfo")).mid);
    }
}
