/*
 * Opens post detail screens from a push-style intent and from an app link, and checks their
 * content and layout against the server store. The first test edits the store before opening: it
 * adds a repost of 3001 by user 1000002, empties the topic's summary and gives the post its
 * comment's timestamp. It then checks the repost count, the topic, the shown time, the place of
 * the post text and the hot comments that arrive as the list is swiped. The second test opens a
 * video post by link and checks it lies wholly below the up view. stored looks up a row of a store
 * table by one key's value.
 */
package com.sina.weibo.xianzhi.detail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.mainfeed.MainFeedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Post detail opened as a push notification opens it: the post, its topic and the paged hot comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Steps.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
    private final Steps steps = new Steps();

    @Test
    public void showsPostTopicAndPagesHotComments() throws Exception {
        // a repost of the post, made on another device
        JSONObject store = ReflectionHelpers.getField(Host.server(), "store");
        // The repost points at 3001 through retweeted_mid; it is the single repost behind the "1"
        // expected in the p5 view.
        store.getJSONArray("posts").add(JSONObject.parseObject(
                "{\"mid\": \"3901\", \"cardid\": \"2001\", \"user_id\": \"1000002\", \"time\": 1700200000, \"text\": \"转发\", \"retweeted_mid\": \"3001\"}"));
        // the post, stored at the time of its comment "羡慕", shows under its title (its topic has no update text) the
        // comment's time: one zone for both
        stored(store, "topics", "cardid", "2001").put("summary", "");
        // With equal timestamps, the pl text can equal the comment's pf text only if both are
        // formatted the same way.
        stored(store, "posts", "mid", "3001").put("time", stored(store, "comments", "text", "羡慕").getLongValue("time"));
        Activity detail = steps.openByMid("3001", "2001");
        assertTrue(steps.shows(detail, "今晚十公里"));
        TextView reposts = detail.findViewById(R.id.p5);
        assertTrue(steps.host.await(() -> "1".equals(reposts.getText().toString()), Duration.ofSeconds(10)));
        assertTrue(steps.shows(detail, "城市夜跑"));
        assertTrue(steps.shows(detail, "羡慕"));
        assertEquals(((TextView) Steps.card(detail, "羡慕").findViewById(R.id.pf)).getText().toString(), ((TextView) detail.findViewById(R.id.pl)).getText().toString());
        // The post text is matched whole, with "[赞]" as written. It must be shown and start at or
        // below the bottom edge of the up view.
        assertTrue(Steps.below(detail.findViewById(R.id.up), Host.find(detail.getWindow().getDecorView(), "今晚十公里 [赞]")));
        steps.host.shot(detail, "detail-1");
        View list = ((MainFeedList) detail.findViewById(R.id.uk)).getRecyclerView();
        // Swipes up at most five times and stops as soon as "加油" appears anywhere in the screen's
        // texts.
        for (int i = 0; i < 5 && !Host.texts(detail).toString().contains("加油"); i++) {
            steps.swipe(list, true);
        }
        assertTrue(steps.shows(detail, "加油"));
    }

    static JSONObject stored(JSONObject store, String table, String key, String value) {
        // When several rows match, the first one is returned. When none matches, get() throws
        // NoSuchElementException.
        return (JSONObject) store.getJSONArray(table).stream().filter(o -> value.equals(((JSONObject) o).getString(key))).findFirst().get();
    }

    @Test
    public void showsAVideoPostOpenedByItsLinkWholeUnderTheTitleBar() throws Exception {
        // The mid and cardid travel as query parameters of the link instead of as intent extras.
        Activity detail = steps.openLink("xianzhi://detail?mid=3102&cardid=2001");
        assertTrue(steps.shows(detail, "夜跑视频评论 12"));
        View title = detail.findViewById(R.id.up);
        assertTrue(Steps.below(title, Host.find(detail.getWindow().getDecorView(), "夜跑视频")));
        // Both the "夜跑视频" text and the dh view must start at or below the bottom of the up view.
        assertTrue(Steps.below(title, detail.findViewById(R.id.dh)));
        steps.host.shot(detail, "detail-video");
    }
}
