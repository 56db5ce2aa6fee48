/*
 * Hosts a search screen with a text box over one container that swaps between a history fragment
 * and a result fragment. Typing restarts a delayed message on the handler, which calls
 * performSearch with the latest text once input pauses; the editor action searches at once and
 * records the word. showFragment hides whatever currentFragment holds, switches it to the tagged
 * fragment and sets the clear button, and performSearch switches to results before handing over
 * the query. Item taps forwarded through onItemAction either rerun a history word or open a topic,
 * and onStop saves the history in the background and drops pending searches.
 */
package com.sina.weibo.xianzhi.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.BaseFragment;
import com.sina.weibo.xianzhi.base.ItemState;
import com.sina.weibo.xianzhi.mainfeed.topic.TopicDetailActivity;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.thread.AsyncExecutor;
import com.sina.weibo.xianzhi.sdk.thread.AsyncUtils;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.utils.KeyboardUtil;

public class SearchActivity extends BaseActivity implements BaseFragment.OnActionListener {
    static final String TAG = SearchActivity.class.getSimpleName();

    EditText searchEditText;
    ImageView clearButton;

    /**
     * Shared by the text watcher, which posts to it, and onStop, which clears it; each message's
     * obj carries the query string.
     */
    SearchHandler handler = new SearchHandler(this);

    /**
     * Whichever search fragment counts as showing; starts as the history fragment and is updated
     * only by showFragment, so performSearch can tell whether results are current.
     */
    private SearchBaseFragment currentFragment;

    /**
     * Unwraps each queued message into a performSearch call on the activity passed to
     * ActivityHandler.
     */
    static final class SearchHandler extends ActivityHandler {
        public SearchHandler(SearchActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(BaseActivity activity, Message message) {
            ((SearchActivity) activity).performSearch((String) message.obj);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragments restored into the container are dropped, since new ones are added below.
        if (savedInstanceState != null) {
            removeRestoredFragments(transaction, R.id.lq);
        }
        // Both fragments share container R.id.lq, but only the history fragment becomes
        // currentFragment, so the first showFragment call hides history and not results.
        SearchResultFragment resultFragment = SearchResultFragment.newInstance();
        transaction.add(R.id.lq, resultFragment, "searchresult");
        SearchHistoyFragment historyFragment = SearchHistoyFragment.newInstance();
        currentFragment = historyFragment;
        transaction.add(R.id.lq, historyFragment, "searchhistory");
        transaction.commit();

        clearButton = (ImageView) findViewById(R.id.e4);
        searchEditText = (EditText) findViewById(R.id.s4);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged below, which cancels any queued search
                // and switches to history.
                searchEditText.setText("");
                showFragment("searchhistory");
                searchEditText.requestFocus();
                KeyboardUtil.showSoftInput(activity, searchEditText);
            }
        });

        searchEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for actions raised by the soft keyboard, so its key code is read
                // only when an event exists; returning true consumes the action.
                if (actionId == 4 || (event != null && event.getKeyCode() == 66)) {
                    KeyboardUtil.hideKeyboard(activity);

                    // Empty text is neither searched nor stored; otherwise the word is searched
                    // first and then moved to the front of the in-memory history.
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        performSearch(searchEditText.getText().toString());
                        SearchHistory.addToHistory(searchEditText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit cancels whatever is still queued, so only the last text typed within
                // the delay reaches performSearch; typing "ab" quickly queues "a", cancels it,
                // then queues "ab".
                handler.removeCallbacksAndMessages(null);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    // 输入停止 500ms 后再触发搜索
                    Message msg = Message.obtain();
                    msg.obj = s.toString();
                    handler.sendMessageDelayed(msg, 500);
                } else {
                    // Empty text goes back to history and queues nothing.
                    showFragment("searchhistory");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates and adds a fresh history fragment only when the tag finds no SearchBaseFragment and
     * nothing was current before. Switching to results resets its list and shows the clear button;
     * otherwise the button becomes INVISIBLE, which keeps its layout space.
     */
    private void showFragment(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A tag that finds nothing, or finds another type, leaves currentFragment as it was, so
        // the fragment just hidden is shown again.
        if (fragment instanceof SearchBaseFragment) {
            currentFragment = (SearchBaseFragment) fragment;
        }
        if (currentFragment == null) {
            currentFragment = SearchHistoyFragment.newInstance();
            transaction.add(R.id.lq, currentFragment, "searchhistory");
        }
        transaction.show(currentFragment);
        if (currentFragment instanceof SearchResultFragment) {
            ((SearchResultFragment) currentFragment).resultList.reset(true);
            this.setClearButtonVisible(true);
        } else {
            this.setClearButtonVisible(false);
        }
        transaction.commit();

        currentFragment.registerEventBus();
    }

    @Override
    public void onItemAction(BaseFragment fragment, ItemState state) {
        if (fragment != null) {
            if (state.position == 4101) {
                String historyWord = state.extras.getString("search_key_words");
                if (!TextUtils.isEmpty(historyWord)) {
                    searchEditText.setText(historyWord);
                    searchEditText.setSelection(historyWord.length());
                    performSearch(historyWord);
                }
            }
            if (state.position == 4102) {
                String cardId = state.extras.getString("search_topic_id");
                if (!TextUtils.isEmpty(cardId)) {
                    Intent intent = new Intent(activity, TopicDetailActivity.class);
                    intent.putExtra("cardid", cardId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * When results are not current, it first switches to the result tag and searches only if that
     * switch actually made a SearchResultFragment current.
     */
    public void performSearch(String query) {
        if (currentFragment instanceof SearchResultFragment) {
            ((SearchResultFragment) currentFragment).search(query);
        } else {
            showFragment("searchresult");
            if (currentFragment instanceof SearchResultFragment) {
                ((SearchResultFragment) currentFragment).search(query);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The save task is an inner class, so it needs the singleton as its outer instance; it
        // writes whatever the static history list holds when it runs.
        SearchHistory searchHistory = SearchHistory.getInstance();
        SearchHistory.SaveHistoryTask task = searchHistory.new SaveHistoryTask();
        AsyncUtils.Business business = AsyncUtils.Business.HIGH_IO;
        AsyncExecutor.InstanceHolder.getInstance().executeLegacy(task);
        // Drops any delayed search so none runs while the activity is stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back plays the translation finish animation and returns false, so the key is reported as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtils.finishWithTranslationAnim(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each new touch, if the helper reports it hid the keyboard for a touch outside the
        // focused view, the current non-empty text is recorded in history; the event is always
        // dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.hideIfTouchOutside(activity, v, ev)) {
                if (searchEditText != null && !TextUtils.isEmpty(searchEditText.getText())) {
                    SearchHistory.addToHistory(searchEditText.getText().toString());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void setClearButtonVisible(boolean isVisible){
        if (isVisible){
            clearButton.setVisibility(View.VISIBLE);
        }else
        {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
