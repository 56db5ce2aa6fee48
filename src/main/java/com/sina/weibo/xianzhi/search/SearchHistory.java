/*
 * Keeps recent search words in one static list, newest first and capped at five, and stores them
 * as a JSON array in the cache file searchhistory.json. addToHistory changes the list in memory
 * only; the inner tasks load it from the file, save it back, or delete the file and empty the
 * list. The tasks are inner classes, so callers create them on the instance from getInstance.
 * Every method and task reads and writes the same static list.
 */
package com.sina.weibo.xianzhi.search;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchHistory {

    private static SearchHistory instance;
    private static final String TAG = SearchHistory.class.getSimpleName();
    public static List<String> history = new ArrayList<>();

    /**
     * Lazily creates the single instance with double-checked locking; it holds no state of its own
     * and serves as the outer object for the task classes.
     */
    public static SearchHistory getInstance() {
        if (instance == null) {
            synchronized (SearchHistory.class) {
                if (instance == null) {
                    instance = new SearchHistory();
                }
            }
        }
        return instance;
    }

    /**
     * Malformed JSON is logged and yields an empty list; empty strings inside a valid array are
     * dropped, so ["a","","b"] gives [a, b].
     */
    private static List<String> parseHistory(String str) {
        List<String> historyList = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(str);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String text = array.optString(i);
                    if (!TextUtils.isEmpty(text)) {
                        historyList.add(text);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return historyList;
    }

    /**
     * Moves the word to the front, removing every earlier copy, then trims the list to five. A
     * full list whose first entry already equals the word is left unchanged. Examples: [b, c] plus
     * c gives [c, b]; a full [a, b, c, d, e] plus f gives [f, a, b, c, d].
     */
    public static void addToHistory(String word) {
        List<String> mHistory = SearchHistory.history;
        if (mHistory.size() == 5 && TextUtils.equals(word, mHistory.get(0))) {
            return;
        }
        if (mHistory.contains(word)) {
            Iterator<String> itr = mHistory.iterator();
            while (itr.hasNext()) {
                String history = itr.next();
                if (TextUtils.equals(history, word)) {
                    itr.remove();
                }
            }
        }
        mHistory.add(0, word);
        int size = mHistory.size();
        if (size > 5) {
            // Clearing the subList view removes the tail from the backing list in place.
            mHistory.subList(5, size).clear();
        }
    }

    public interface HistoryLoadListener {
        void onHistoryLoaded(List<String> history);
    }

    /**
     * Reads the file in the background and returns an empty list when it is missing or empty;
     * onPostExecute then replaces the static list's contents and passes the loaded list to the
     * listener, if one was set.
     */
    final class LoadHistoryTask extends ExtendedAsyncTask {

        HistoryLoadListener listener;

        @Override
        protected Object doInBackground(Object[] params) {
            List<String> history2 = new ArrayList<String>();
            String jsonString = JsonCacheStore.readJson("searchhistory.json");
            if (!TextUtils.isEmpty(jsonString)) {
                history2 = parseHistory(jsonString);
            }
            return history2;
        }

        @Override
        protected void onPostExecute(Object object) {
            List<String> history = (List<String>) object;
            super.onPostExecute(history);
            SearchHistory.history.clear();
            SearchHistory.history.addAll(history);

            if (listener != null) {
                listener.onHistoryLoaded(history);
            }
        }
    }

    /**
     * Writes the static list in order as a JSON array, overwriting the file; an empty list is
     * written as an empty array and the file is kept.
     */
    final class SaveHistoryTask extends ExtendedAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String jsonData;
            JSONArray array = new JSONArray();
            if (history != null && history.size() != 0) {
                for (String word : history) {
                    array.put(word);
                }
            }
            jsonData = array.toString();
            JsonCacheStore.saveJson("searchhistory.json", jsonData);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
        }
    }

    /**
     * Deletes the file and empties the static list, both from the background method.
     */
    final class ClearHistoryTask extends ExtendedAsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            JsonCacheStore.deleteCacheFile("searchhistory.json");
            history.clear();
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
        }
    }
}
