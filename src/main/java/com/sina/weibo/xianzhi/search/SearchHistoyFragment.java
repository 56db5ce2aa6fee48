/*
 * Builds the pre-search page in code as a scroll view holding a history section and a
 * recommendation section, and reports taps to the host through actionListener. The history list is
 * drawn at once from the shared in-memory SearchHistory.history, again when LoadHistoryTask calls
 * onHistoryLoaded, and again whenever registerEventBus runs. Recommendations come from one
 * SearchRecommendRequest made in onViewCreated, and their section stays hidden until that reply
 * yields at least one topic. showHistory needs createContentView to have run first, which is why
 * its callers check historyWords for null.
 */
package com.sina.weibo.xianzhi.search;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.api.SearchRecommendRequest;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The search page before a query: the last search words (SearchHistory) with a clear action, and
 * the recommended topics (xz/search/recommend). A word sends ItemState 4101 with
 * "search_key_words", a topic sends 4102 with "search_topic_id".
 */
public final class SearchHistoyFragment extends SearchBaseFragment implements SearchHistory.HistoryLoadListener {

    /**
     * historyLayout is the whole history section, title row plus words, and is hidden when the
     * list is empty; historyWords holds only the word rows, which showHistory rebuilds.
     */
    private LinearLayout historyLayout;
    private LinearLayout historyWords;
    /**
     * recommendLayout wraps the title and recommendTopics; only the topic rows are rebuilt when a
     * reply arrives.
     */
    private LinearLayout recommendLayout;
    private LinearLayout recommendTopics;

    public static SearchHistoyFragment newInstance() {
        Bundle args = new Bundle();
        SearchHistoyFragment fragment = new SearchHistoyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree is built here rather than inflated, so all four view fields are set during this
        // call and read by the later callbacks.
        ScrollView scrollView = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);

        historyLayout = new LinearLayout(activity);
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout historyHeader = new LinearLayout(activity);
        historyHeader.setGravity(Gravity.CENTER_VERTICAL);
        TextView historyTitle = createText("搜索历史", 13, Color.GRAY);
        historyHeader.addView(historyTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView clearText = createText("清空", 13, Color.GRAY);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored history is cleared on the executor while the shared list is emptied
                // right away, so the redraw below hides the section without waiting for the task.
                SearchHistory.ClearHistoryTask task = SearchHistory.getInstance().new ClearHistoryTask();
                AsyncExecutor.InstanceHolder.getInstance().execute(task);
                SearchHistory.history.clear();
                showHistory(SearchHistory.history);
            }
        });
        historyHeader.addView(clearText);
        historyLayout.addView(historyHeader);
        historyWords = new LinearLayout(activity);
        historyWords.setOrientation(LinearLayout.VERTICAL);
        historyLayout.addView(historyWords);
        content.addView(historyLayout);

        recommendLayout = new LinearLayout(activity);
        recommendLayout.setOrientation(LinearLayout.VERTICAL);
        recommendLayout.addView(createText("推荐", 13, Color.GRAY));
        recommendTopics = new LinearLayout(activity);
        recommendTopics.setOrientation(LinearLayout.VERTICAL);
        recommendLayout.addView(recommendTopics);
        // Hidden until loadRecommend adds a row; an error reply or an empty cardlist keeps it
        // hidden.
        recommendLayout.setVisibility(View.GONE);
        content.addView(recommendLayout);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows whatever is already in memory first, so the list appears before the stored history
        // has been read.
        showHistory(SearchHistory.history);
        SearchHistory.LoadHistoryTask task = SearchHistory.getInstance().new LoadHistoryTask();
        // The task reports back through onHistoryLoaded.
        task.listener = this;
        AsyncExecutor.InstanceHolder.getInstance().execute(task);
        loadRecommend();
    }

    /**
     * Called each time the page is shown again, so words searched meanwhile appear.
     */
    @Override
    public void registerEventBus() {
        super.registerEventBus();
        // Skips the redraw when this is called before the views exist, since showHistory uses them
        // without a check.
        if (historyWords != null) {
            showHistory(SearchHistory.history);
        }
    }

    @Override
    public void onHistoryLoaded(List<String> history) {
        if (historyWords != null) {
            showHistory(history);
        }
    }

    private void showHistory(List<String> history) {
        // Clearing first lets the method run any number of times without doubling rows; the loop
        // variable is final so each click handler keeps its own word.
        historyWords.removeAllViews();
        for (final String word : history) {
            TextView wordText = createText(word, 15, Color.BLACK);
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("search_key_words", word);
                    sendAction(4101, bundle);
                }
            });
            historyWords.addView(wordText);
        }
        // An empty list hides the whole section, the title and the clear action included.
        historyLayout.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void loadRecommend() {
        new SearchRecommendRequest().execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject data = response == null ? null : ((JSONObject) response).optJSONObject("data");
                JSONArray cards = data == null ? null : data.optJSONArray("cardlist");
                // A null reply, a missing data or cardlist field, or views not yet built leave the
                // current rows and visibility untouched.
                if (cards == null || recommendTopics == null) {
                    return;
                }
                recommendTopics.removeAllViews();
                for (int i = 0; i < cards.length(); i++) {
                    JSONObject item = cards.optJSONObject(i);
                    // Entries that are not objects are skipped, so the section shows only if some
                    // entry was usable: a cardlist of three with one null gives two rows and a
                    // visible section.
                    if (item != null) {
                        final TopicCardInfo topic = TopicCardInfo.fromJson(item, 15);
                        TextView topicText = createText(topic.title, 15, Color.BLACK);
                        topicText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("search_topic_id", topic.cardId);
                                sendAction(4102, bundle);
                            }
                        });
                        recommendTopics.addView(topicText);
                    }
                }
                recommendLayout.setVisibility(recommendTopics.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }, new ErrorListener() {
            // Failures are ignored and the section keeps its earlier state.
            @Override
            public void onError(NetError error) {
            }
        });
    }

    private void sendAction(int position, Bundle extras) {
        // Without a listener the tap has no effect. The action code travels in position and the
        // word or topic id in extras.
        if (actionListener != null) {
            ItemState state = new ItemState();
            state.position = position;
            state.extras = extras;
            actionListener.onItemAction(this, state);
        }
    }

    private TextView createText(String text, int sizeSp, int color) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        // setTextSize(float) takes scaled pixels, so sizeSp is in sp.
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        // Side padding is 15 dp and top and bottom half of that by integer division: if dpToPx
        // gives 45, the vertical padding is 22.
        int padding = ScreenUtils.dpToPx(15.0F);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return textView;
    }
}
