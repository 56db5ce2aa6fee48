/*
 * Likes and unlikes a post from its card on the follow page while the hot page holds the same
 * post. It checks the card's counter, the server's likes list and the hot page's model. The model
 * is fetched after the like and checked again after the unlike, so the app must change that same
 * object, not replace it.
 */
package com.sina.weibo.xianzhi.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;
import com.sina.weibo.xianzhi.mainfeed.MainFeedFragment;
import com.sina.weibo.xianzhi.sdk.model.MBlogCardInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Liking a post from its card in the home feed. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {
    private final Host host = new Host();

    @Test
    public void likeAndUnlikeChangeTheCardTheStoreAndTheOtherList() {
        MainTabActivity main = Steps.mainSignedIn(host, "wx_code_1000001");
        MainFeedFragment hot = Steps.page(host, main, 1);
        MainFeedFragment follow = Steps.page(host, main, 0);
        View card = Steps.card(Steps.list(follow), "新书预告");
        TextView count = card.findViewById(R.id.oo);
        // The counter reads 1 right after the tap, before the wait for the store.
        Steps.tap(host, card.findViewById(R.id.h6));
        assertEquals("1", count.getText().toString());
        Steps.until(host, "like stored", () -> Steps.members("posts", "mid", "3413", "likes").contains("1000001"));
        MBlogCardInfo other = Steps.post(hot, "3413");
        assertTrue(other.liked);
        assertEquals(1, other.attitudesCount);

        Steps.tap(host, card.findViewById(R.id.h6));
        Steps.until(host, "unlike stored", () -> !Steps.members("posts", "mid", "3413", "likes").contains("1000001"));
        assertFalse(other.liked);
        assertEquals(0, other.attitudesCount);
        // With no likes left, the counter is hidden but keeps its layout space.
        assertEquals(View.INVISIBLE, count.getVisibility());
    }
}
