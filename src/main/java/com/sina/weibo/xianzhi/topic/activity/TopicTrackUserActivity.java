/*
 * Builds a title bar, a search box and a user list in code and keeps the selection in the shared
 * static TopicUserHolder.users, whose size is shown as the title's right text. The list shows
 * either the followed users from ContactRepository or the result of the latest search word,
 * depending on whether the trimmed box text is empty. The right text runs next(), which joins the
 * selected ids into one request and, on its reply, opens either the similar-topics page or the
 * create page, copying a fixed set of this page's extras through forwardExtras.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.FriendshipSubjectTraceRequest;
import com.sina.weibo.xianzhi.api.SearchUsersRequest;
import com.sina.weibo.xianzhi.contact.ContactRepository;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.CustomToast;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.OnSwitchChangedListener;
import com.sina.weibo.xianzhi.topic.TopicUserHolder;
import com.sina.weibo.xianzhi.topic.adapter.TopicUserAdapter;
import com.sina.weibo.xianzhi.topic.model.TopicUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the users a topic tracks (at most 20, kept in TopicUserHolder). Without a search word the
 * list shows the followed users (ContactRepository); a word searches xz/search/users. "下一步"
 * looks for existing topics on the same users (xz/friendship/subject_trace): with some it opens
 * TopicSimilarActivity with that page as "topic_similar_data", otherwise TopicCreateActivity.
 * The extras this page received are handed on unchanged.
 */
public class TopicTrackUserActivity extends BaseActivity implements OnSwitchChangedListener,
        ContactRepository.ContactListCallback {

    private GeneralTitleView titleView;
    private EditText searchEdit;
    private TopicUserAdapter adapter;
    /**
     * Followed users, empty until onContactsLoaded replaces them; shown again whenever the box is
     * cleared.
     */
    private List<TopicUser> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new GeneralTitleView(this);
        titleView.setBackBtnImageResource(R.drawable.h4);
        titleView.setTitleName("选择追踪用户");
        titleView.setOnTitleRightViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.ei)));
        searchEdit = new EditText(this);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("搜索用户");
        int padding = ScreenUtils.dpToPx(15.0F);
        searchEdit.setPadding(padding, padding / 2, padding, padding / 2);
        root.addView(searchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopicUserAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // A zero height with weight 1 makes the list take the space left under the title and the
        // search box.
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a box holding only spaces counts as empty and brings back the
                // contacts without a request; any other change sends a new search, one per edit.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    showUsers(contacts);
                } else {
                    searchUsers(keyword);
                }
            }
        });
        // The count is read from the shared holder at start, before any switch changes, so a
        // selection already held there shows at once.
        updateNextText();
        ContactRepository.getInstance().loadContacts(this);
    }

    @Override
    public void onContactsLoaded(List<TopicUser> items) {
        // A null list is stored as empty so later calls can show it. Contacts arriving while a
        // word is typed are kept but not shown, so they do not replace the search results.
        contacts = items == null ? new ArrayList<TopicUser>() : items;
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showUsers(contacts);
        }
    }

    @Override
    public void onSwitchChanged(boolean state) {
        // Each selection change only refreshes the count by reading the holder again: three
        // selected users give 下一步(3).
        updateNextText();
    }

    private void updateNextText() {
        titleView.setTitleRightText("下一步(" + TopicUserHolder.users.size() + ")");
    }

    private void showUsers(List<TopicUser> users) {
        // The whole list is redrawn on each call, whichever source the users come from.
        adapter.setItems(users);
        adapter.notifyDataSetChanged();
    }

    private void searchUsers(final String keyword) {
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        new SearchUsersRequest(params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                // A reply to an older word is dropped once the box holds another one.
                if (!TextUtils.equals(keyword, searchEdit.getText().toString().trim())) {
                    return;
                }
                JSONObject data = response == null ? null : ((JSONObject) response).optJSONObject("data");
                JSONArray array = data == null ? null : data.optJSONArray("users");
                // A missing data or users field yields an empty list, which clears the rows;
                // entries that are not objects are skipped.
                List<TopicUser> users = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject user = array.optJSONObject(i);
                        if (user != null) {
                            users.add(new TopicUser(user, (byte) 0));
                        }
                    }
                }
                showUsers(users);
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // Unlike a success, a failure shows its toast whatever the box holds now.
                CustomToast.showFailedToast(activity, error.getErrorDesc());
            }
        });
    }

    private void next() {
        // With nothing selected no request is made.
        if (TopicUserHolder.users.isEmpty()) {
            CustomToast.showTextToast(activity, "请选择要追踪的用户");
            return;
        }
        StringBuilder uids = new StringBuilder();
        // Joins the ids with commas and none after the last: ids 11, 22 and 33 give "11,22,33".
        for (int i = 0; i < TopicUserHolder.users.size(); i++) {
            uids.append(TopicUserHolder.users.get(i).id);
            if (i != TopicUserHolder.users.size() - 1) {
                uids.append(",");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("trace_uids", uids.toString());
        params.put("since_id", "");
        new FriendshipSubjectTraceRequest(params).execute(new SuccessListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject result = (JSONObject) response;
                JSONObject data = result == null ? null : result.optJSONObject("data");
                JSONArray cards = data == null ? null : data.optJSONArray("cardlist");
                // Only a non-empty cardlist leads to the similar page, which gets the whole reply
                // as a string while this page stays open beneath it. A null reply or a missing or
                // empty list falls through to the create page.
                if (cards != null && cards.length() > 0) {
                    Intent intent = forwardExtras(new Intent(activity, TopicSimilarActivity.class));
                    intent.putExtra("topic_similar_data", result.toString());
                    ActivityUtils.startActivityWithInAnim(activity, intent);
                } else {
                    openCreate();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(NetError error) {
                // A failed lookup does not block the flow; it goes to the create page as if no
                // similar topic existed.
                openCreate();
            }
        });
    }

    private void openCreate() {
        Intent intent = forwardExtras(new Intent(activity, TopicCreateActivity.class));
        // The create page is told it came from here by this class's simple name.
        intent.putExtra("topic_source", TopicTrackUserActivity.class.getSimpleName());
        // An earlier create page in the task takes this intent instead of a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityUtils.startActivityWithInAnim(activity, intent);
        // This page is finished after starting the create page, so Back from there does not return
        // to the picker.
        finish();
    }

    private Intent forwardExtras(Intent intent) {
        Intent source = getIntent();
        // Each of these eleven extras is put even when absent from the source: missing arrays and
        // strings are put as null and missing booleans as false.
        intent.putExtra("topic_type", source.getStringArrayListExtra("topic_type"));
        intent.putExtra("track_user_behavior", source.getStringArrayListExtra("track_user_behavior"));
        intent.putExtra("intent_track_user_default_photo", source.getStringExtra("intent_track_user_default_photo"));
        intent.putExtra("is_edittopic", source.getBooleanExtra("is_edittopic", false));
        intent.putExtra("modified_title", source.getStringExtra("modified_title"));
        intent.putExtra("is_title_modified", source.getBooleanExtra("is_title_modified", false));
        intent.putExtra("edit_tracetype_cardid", source.getStringExtra("edit_tracetype_cardid"));
        intent.putExtra("extra_must_key_words", source.getStringArrayListExtra("extra_must_key_words"));
        intent.putExtra("extra_could_key_words", source.getStringArrayListExtra("extra_could_key_words"));
        intent.putExtra("extra_not_key_words", source.getStringArrayListExtra("extra_not_key_words"));
        intent.putExtra("is_cover_modified", source.getBooleanExtra("is_cover_modified", false));
        // Returns the same intent it was given so callers can add their own extras to it.
        return intent;
    }
}
