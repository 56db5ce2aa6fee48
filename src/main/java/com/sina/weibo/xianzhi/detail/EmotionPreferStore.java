/*
 * Stores the user's preferred emotions as a JSON array in one file under the app's files
 * directory, and puts them back into the shared EmotionTables.emotionQueue. Three background tasks
 * use that file. The save task turns its emotions list into JSON and overwrites the file. The load
 * task reads the file, drops duplicates and queues only emotions still in
 * EmotionTables.loadedEmotions that have a local path. The clear task deletes the file and empties
 * the queue. The tasks are inner classes, so they need an EmotionPreferStore instance, such as the
 * lazily created one from getInstance.
 */
package com.sina.weibo.xianzhi.detail;

import android.text.TextUtils;

import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.emotion.EmotionTables;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情偏好设置,这里采用JSON存储
 */
public class EmotionPreferStore {

    private static final String TAG = EmotionPreferStore.class.getSimpleName();

    private static EmotionPreferStore instance;

    public static EmotionPreferStore getInstance() {
        if (instance == null) {
            synchronized (EmotionPreferStore.class) {
                if (instance == null) {
                    instance = new EmotionPreferStore();
                }
            }
        }
        return instance;
    }

    public static void writeFile(String path, String str) {
        tryWriteFile(path, str);
    }

    /**
     * Returns true only when the text was printed with no error flagged; checkError also flushes
     * before the check. Any exception, such as a path that cannot be opened, gives false.
     */
    private static boolean tryWriteFile(String path, String str) {
        try {
            PrintStream stream = new PrintStream(new FileOutputStream(path));
            stream.print(str);
            boolean failed = stream.checkError();
            stream.close();
            return !failed;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null emotion gives an empty object. A JSONException stops filling and keeps only the keys
     * already put. The "png" and "gif" keys both hold the same getImagePath value.
     */
    private static JSONObject emotionToJson(Emotion e) {
        JSONObject json = new JSONObject();
        if (e != null) {
            try {
                json.put("type", e.type);
                json.put("chs", e.chsName);
                json.put("cht", e.chtName);
                json.put("url", e.netUrl);
                json.put("png", e.getImagePath());
                json.put("gif", e.getImagePath());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns null when the file is missing, holds an empty array or fails to parse. Otherwise it
     * returns the emotions in file order, skipping any that equal one already added.
     */
    private static List<Emotion> loadPreferEmotions() {
        File f = new File(getPreferFilePath());
        if (FileUtils.isFileExists(f)) {
            String str = FileUtils.readFileToString(f);
            try {
                JSONArray array = new JSONArray(str);
                if (array.length() > 0) {
                    List<Emotion> results = new ArrayList<Emotion>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        Emotion e = new Emotion(obj);
                        if (!results.contains(e)) {
                            results.add(e);
                        }
                    }
                    return results;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * All three tasks build the path here, so save, load and clear always act on the same file.
     */
    private static String getPreferFilePath() {
        return AppContext.application.getFilesDir().getPath() + File.separator
                + "emotion_prefer.json";
    }

    public final class LoadPreferTask extends ExtendedAsyncTask {
        public LoadPreferTask() {
        }

        public LoadPreferTask(byte unused) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            List<Emotion> emotions = loadPreferEmotions();
            boolean result = false;
            // The queue is cleared before the emptiness check, so a missing or empty file leaves
            // it empty.
            EmotionTables.emotionQueue.clear();
            if (emotions != null && emotions.size() != 0) {
                for (Emotion em : emotions) {
                    // 逻辑上如果表情偏好表单中的表情没有挪走的话，直接存在即可
                    if (EmotionTables.loadedEmotions.contains(em)) {
                        // The local path is looked up by chsName. An emotion with no path is left
                        // out of the queue, even though it is still loaded.
                        String localPath = EmotionTables.localPathByName.get(em.chsName);
                        if (!TextUtils.isEmpty(localPath)) {
                            em.localPath = localPath;
                            EmotionTables.emotionQueue.add(em);
                        }
                    }
                }
                // True whenever the file gave at least one emotion, even if none of them reached
                // the queue.
                result = true;
            }
            return result;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The cast holds because doInBackground returns a Boolean on every path.
            super.onPostExecute((Boolean) result);
        }
    }

    public final class ClearPreferTask extends ExtendedAsyncTask {
        public ClearPreferTask() {
        }

        public ClearPreferTask(byte unused) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            File f = new File(getPreferFilePath());
            if (f.exists()) {
                FileUtils.deleteFile(f);
            }
            EmotionTables.emotionQueue.clear();
            // Reports true even if the file could not be deleted, because deleteFile's result is
            // not checked.
            return true;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
        }
    }

    public final class SavePreferTask extends ExtendedAsyncTask {

        /**
         * Must be set before the task runs. A null or empty list writes "[]", which
         * loadPreferEmotions then treats the same as no file.
         */
        public List<Emotion> emotions;

        public SavePreferTask() {
        }

        public SavePreferTask(byte unused) {
            this();
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            File f = new File(getPreferFilePath());
            if (!FileUtils.isFileExists(f)) {
                FileUtils.recreateFile(f);
            }
            JSONArray array = new JSONArray();
            if (emotions != null && !emotions.isEmpty()) {
                for (Emotion em : emotions) {
                    array.put(emotionToJson(em));
                }
            }
            // The result is whether the write succeeded. FileOutputStream truncates the file, so
            // the new array replaces the old one.
            return EmotionPreferStore.tryWriteFile(EmotionPreferStore.getPreferFilePath(), array.toString());
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Boolean) result);
        }
    }
}
