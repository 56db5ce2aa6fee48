/*
 * Loads the logged-in user's contacts, keeps them in a JSON cache file plus a stored sync
 * timestamp, and returns them sorted. loadContacts picks a full request when there is no cache
 * file or the timestamp is not positive, otherwise a delta request from the timestamp; the request
 * listeners pass the response, or null after a delta failure, to startFetchTask. FetchContactsTask
 * then merges the response into the cached list in the background, saves cache and timestamp,
 * sorts, prepends recent users and delivers the list to the callback. One instance is shared, and
 * its fetchTask field lets at most one merge run at a time.
 */
package com.sina.weibo.xianzhi.contact;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.UserFriendshipDynamicRequest;
import com.sina.weibo.xianzhi.sdk.AppContext;
import com.sina.weibo.xianzhi.sdk.activity.LoginChecker;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.AsyncUtils;
import com.sina.weibo.xianzhi.sdk.thread.ExtendedAsyncTask;
import com.sina.weibo.xianzhi.sdk.util.JsonCacheStore;
import com.sina.weibo.xianzhi.sdk.util.ManagerProvider;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactRepository {

    public interface ContactObserver {
    }

    public interface ContactListCallback {
        /**
         * 回调列表数据
         * 
         * @param items 联系人列表
         */
        void onContactsLoaded(List<TopicUser> items);
    }

    static final String TAG = ContactRepository.class.getSimpleName();

    private static ContactRepository instance;

    private ContactObserver observer = new ContactObserver() {};

    // JSON数据解析任务
    FetchContactsTask fetchTask;
    // 清空缓存任务
    public ClearCacheTask clearTask;

    /**
     * Deletes each named cache file in the background; execute it with a String[] of file names,
     * and it returns true once the loop finishes.
     */
    public final class ClearCacheTask
            extends ExtendedAsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            final String[] filenames = (String[])params;
            for (final String filename : filenames) {
                JsonCacheStore.deleteCacheFile(filename);
            }
            return true;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((Boolean)result);
        }
    }

    private ContactRepository() {}

    /**
     * Lazily creates the single shared instance; the request listeners receive it and call
     * startFetchTask on it.
     */
    public static ContactRepository getInstance() {
        if (instance == null) {
            synchronized (ContactRepository.class) {
                if (instance == null) {
                    instance = new ContactRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 异步加载联系人列表
     */
    public final void loadContacts(final ContactListCallback listener) {
        // When not logged in, no request is made and the callback is never called.
        if (LoginChecker.isLoggedIn()) {
            // 没有缓存或没有时间戳时全量拉取
            if (!JsonCacheStore
                    .hasCacheFile(JsonCacheStore.getContactFileName())
                    || (Long)ManagerProvider.getSecondaryManager().cacheUserContactTime.value <= 0L) {
                // Full sync sends is_all=1 and runs even with a null listener, so the cache and
                // timestamp still get filled.
                final HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("is_all", "1");
                new UserFriendshipDynamicRequest(hashMap).execute(
                        new FullSyncSuccessListener(this, listener),
                        new FullSyncErrorListener(this, listener));
            } else if (listener != null) {
                // Delta sync sends the stored timestamp with recent=1 and is skipped entirely when
                // listener is null.
                final HashMap<String, String> hashMap2 = new HashMap<String, String>();
                hashMap2.put("friend_dynamic_timestamp",
                        String.valueOf(ManagerProvider
                                .getSecondaryManager().cacheUserContactTime.value));
                hashMap2.put("recent", "1");
                new UserFriendshipDynamicRequest(hashMap2).execute(
                        new DeltaSyncSuccessListener(this, listener),
                        new DeltaSyncErrorListener(this, listener));
            }
        }
    }

    /**
     * 解析JSON中用户列表
     * 
     * @param jsonArray 用户列表
     * @param users 最终加载的用户列表
     */
    private static void parseUsers(JSONArray jsonArray,
            List<TopicUser> users) {
        // Null or empty arrays add nothing, entries that are not objects are skipped, and users
        // are appended to the caller's list.
        if ((jsonArray != null) && (jsonArray.length() > 0)) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonUser = jsonArray.optJSONObject(i);
                if (jsonUser != null) {
                    users.add(new TopicUser(jsonUser, (byte)0));
                }
            }
        }
    }

    /**
     * 加载本地缓存用户列表
     */
    private static List<TopicUser> loadCachedUsers() {
        // Holds the cache file's JSON text; when it is empty the method returns an empty list.
        final String actualContactFileName = JsonCacheStore.readJson(JsonCacheStore.getContactFileName());
        final ArrayList<TopicUser> users = new ArrayList<TopicUser>();
        if (!TextUtils.isEmpty(actualContactFileName)) {
            try {
                // A malformed cache or a failure while building users is swallowed, and whatever
                // was parsed so far is returned.
                try {
                    parseUsers(new JSONArray(actualContactFileName), users);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } catch (Throwable t) {
            }
        }
        return users;
    }

    /**
     * 利用异步任务按名称排序，并保存本地缓存
     */
    private final class FetchContactsTask
            extends ExtendedAsyncTask {
        /**
         * Set by startFetchTask before execution; a null response means only the cached list is
         * returned.
         */
        JSONObject response;
        ContactListCallback callback;
        private Context context;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Starts from the cache, so a null response or one without a data object returns the
            // cached list unchanged.
            List<TopicUser> users = loadCachedUsers();
            if (response != null) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    boolean userCacheChanged = false;
                    // A users array is a full snapshot and replaces the cached list instead of
                    // being merged into it.
                    if (data.has("users")) {
                        userCacheChanged = true;
                        users = new ArrayList<TopicUser>();
                        ContactRepository.parseUsers(data.optJSONArray("users"), users);
                    }
                    boolean isContactChanged = false;
                    boolean isContactDeleted = false;

                    if (data.has("added_users")) {
                        isContactChanged = addUsers(data.optJSONArray("added_users"), users);
                    }
                    if (data.has("deleted_users")) {
                        isContactDeleted = removeUsers(data.optJSONArray("deleted_users"), users);
                    }

                    sortUsers(ContactRepository.this, users);
                    // 先把服务端返回的 时间戳同步到本地
                    long friend_dynamic_timestamp = data.optLong("friend_dynamic_timestamp");

                    // Cache and timestamp move together: when the list changed, the timestamp is
                    // stored only if the file save succeeded, so a failed save keeps the old
                    // timestamp and the next delta asks again from there. A missing
                    // friend_dynamic_timestamp reads as 0, which makes the next loadContacts do a
                    // full sync.
                    if (isContactChanged || isContactDeleted || userCacheChanged) {
                        JSONArray jsonArray = toJsonArray(users);
                        final String jsonString = jsonArray.toString();
                        final boolean saved = JsonCacheStore.saveJson(JsonCacheStore.getContactFileName(), jsonString);

                        if (saved) {
                            ManagerProvider.getSecondaryManager().cacheUserContactTime.set(friend_dynamic_timestamp).commitChanges();
                        }
                    } else {
                        ManagerProvider.getSecondaryManager().cacheUserContactTime.set(friend_dynamic_timestamp).commitChanges();
                    }

                    sortUsers(ContactRepository.this, users);
                    // Recent users are prepended after the save, so they show at the top of the
                    // list but are never written to the cache file.
                    addRecentUsers(data.optJSONObject("recent"), users);
                }
            }
            return users;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Delivers the merged list to the callback if one was given.
            List<TopicUser> users = (List<TopicUser>) result;
            super.onPostExecute(result);
            if (callback != null) {
                callback.onContactsLoaded(users);
            }
        }

        public FetchContactsTask(Context context) {
            this.context = context;
        }
    }

    /**
     * 根据名称排序
     * 
     * @param repository ContactRepository单例
     */
    static void sortUsers(ContactRepository repository,
            List users) {
        // Sorts the given list in place.
        Collections.sort(users, new ContactNameComparator(repository));
    }

    /**
     * 开始异步排序任务
     * 
     * @param repository ContactRepository单例
     * @param response 用户列表json数据
     * @param listener 用户列表回调接口
     */
    static void startFetchTask(ContactRepository repository,
            JSONObject response, ContactListCallback listener) {
        // While a previous task is RUNNING the call is dropped, so that caller's callback is never
        // invoked; otherwise a new task replaces fetchTask.
        if ((repository.fetchTask == null) || (repository.fetchTask.getStatus() != ExtendedAsyncTask.Status.RUNNING)) {
            repository.fetchTask = repository.new FetchContactsTask(AppContext.application);
            // Both fields are set before execution because doInBackground reads response and
            // onPostExecute reads callback.
            repository.fetchTask.response = response;
            repository.fetchTask.callback = listener;
            AsyncExecutor executor = AsyncExecutor.InstanceHolder.getInstance();
            FetchContactsTask task = repository.fetchTask;
            AsyncUtils.Business business = AsyncUtils.Business.HIGH_IO;
            executor.executeLegacy(task);
        }
    }

    /**
     * 添加最近使用过的用户
     * 
     * @param jsonData 用户列表
     * @param arrayList 最终加载的数据
     */
    static void addRecentUsers(JSONObject jsonData,
            List arrayList) {
        // The loop body always ends in return, so it runs at most once, and only for a non-null
        // jsonData.
        while (jsonData != null) {
            JSONArray jsonArray = jsonData.optJSONArray("users");
            if ((jsonArray != null) && (jsonArray.length() > 0)) {
                // Walking backwards and inserting at 0 keeps the server order: recent [a, b, c]
                // goes in as c, b, a and ends as [a, b, c, ...] ahead of the sorted contacts; each
                // is built with the R.string.gj text.
                for (int i = jsonArray.length() - 1; i >= 0; i--) {
                    JSONObject optJSONObject = jsonArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        arrayList.add(0, new TopicUser(optJSONObject,
                                ResourceUtil.getString2(R.string.gj)));
                    }
                }
            }
            return;
        }
    }

    static JSONArray toJsonArray(List list) {
        JSONArray jsonArray = new JSONArray();
        // Null or empty input gives an empty array, which is still saved as the cache.
        if ((list != null) && (!list.isEmpty())) {
            Iterator<TopicUser> iterator = list.iterator();
            while (iterator.hasNext()) {
                TopicUser user = iterator.next();
                jsonArray.put(user.toJson());
            }
        }
        return jsonArray;
    }

    /**
     * 添加新关注用户
     * 
     * @param addUsers 新增用户列表
     * @param users 最终加载的用户列表
     * @return 更新后有无新数据
     */
    static boolean addUsers(JSONArray addUsers,
            List users) {
        boolean flag = false;
        if (addUsers != null) {
            // Added users are appended without checking for an existing id, and the caller
            // re-sorts afterwards; returns true only when at least one object was appended.
            if (addUsers.length() > 0) {
                boolean flag2 = false;
                for (int i = 0; i < addUsers.length(); i++) {
                    JSONObject optJSONObject = addUsers.optJSONObject(i);
                    if (optJSONObject != null) {
                        TopicUser user = new TopicUser(optJSONObject, (byte)0);
                        flag2 = true;
                        users.add(user);
                    }
                }
                flag = flag2;
            }
        }
        return flag;
    }

    /**
     * 删除已取关用户
     * 
     * @param deleteUsers 删除用户列表
     * @param users 最终加载的用户列表
     * @return 更新后有无数据删除
     */
    static boolean removeUsers(JSONArray deleteUsers,
            List users) {
        boolean flag = false;
        if (deleteUsers != null) {
            // Collects the ids to delete; an entry that is not a number reads as 0.
            HashSet<Long> set = new HashSet<Long>(users.size());
            if (deleteUsers.length() > 0) {
                for (int i = 0; i < deleteUsers.length(); i++) {
                    set.add(deleteUsers.optLong(i));
                }
                flag = false;
            }

            // Each match removes one list entry and its id from the set, and i-- revisits the
            // index the next element shifted into. A duplicate id in the list is removed only
            // once, the scan stops as soon as every requested id is found, and the result is true
            // if anything was removed.
            for (int i = 0; i < users.size(); i++) {
                if (set.remove(Long.valueOf(((TopicUser)users.get(i)).id))) {
                    users.remove(i);
                    i--;
                    flag = true;
                    if (set.isEmpty()) {
                        break;
                    }
                }
            }
        }

        return flag;
    }
}
