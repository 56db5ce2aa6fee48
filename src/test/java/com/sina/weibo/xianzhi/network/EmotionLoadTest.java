/*
 * Starts the app and waits until three counts agree: the emoticon list saved as emotion.json, the
 * image files under files/emotion and the entries of EmotionTables' name lookup. It then runs
 * EmotionSpanner over a text with two bracketed names and expects exactly one image span.
 */
package com.sina.weibo.xianzhi.network;

import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.sina.weibo.xianzhi.emotion.EmotionSpanner;
import com.sina.weibo.xianzhi.emotion.EmotionTables;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmotionLoadTest {

    /** The app's start fetches the emoticon set, keeps emotion.json and one image each, then spans names. */
    @Test
    public void startKeepsEmoticonsAndSpansTheirNames() {
        Host host = new Host();
        File json = new File(host.app.getFilesDir(), "emotion.json");
        File dir = new File(host.app.getFilesDir(), "emotion");
        // Each emoticon of the kept list has its image in files/emotion and is known by name.
        assertTrue(Net.await(host, () -> dir.list() != null && dir.list().length == entries(json)
                && EmotionTables.localPathByName.size() == entries(json)));

        TextView view = new TextView(host.app);
        // Indices 6 to 9 cover the first bracketed name, so the span asserted below replaces
        // exactly those three characters; the second name has no kept image and stays as text.
        SpannableString text = new SpannableString("今晚十公里 [赞] [无名]");
        EmotionSpanner.replaceEmoticons(host.app, text, 0, text.length(), view);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(6, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
    }

    private static int entries(File json) {
        try {
            return new JSONArray(FileUtils.readFileToString(json)).length();
        } catch (Exception e) {
            // -1 never equals a file count or a map size, so the wait keeps going while
            // emotion.json is missing or cannot be parsed.
            return -1;
        }
    }
}
