/*
 * Shows one topic. The card id comes from the launching intent, a subject request fetches its card
 * info, and a square or list fragment is placed once the request ends. Every request outcome,
 * including errors and replies without card info, calls showContent, so the loading view is
 * dismissed in each case. Card info and id are saved with instance state so a recreated activity
 * can show content without fetching again.
 */
package com.sina.weibo.xianzhi.mainfeed.topic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.api.SubjectShowRequest;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.model.TopicCardInfo;
import com.sina.weibo.xianzhi.sdk.network.base.NetError;
import com.sina.weibo.xianzhi.sdk.network.callbacks.ErrorListener;
import com.sina.weibo.xianzhi.sdk.network.callbacks.SuccessListener;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.loading.LoadingInterface;
import com.sina.weibo.xianzhi.sdk.widget.loading.PageStyle;

import java.util.HashMap;

import org.json.JSONObject;

public class TopicDetailActivity extends BaseActivity {
    private static final String TAG = TopicDetailActivity.class.getSimpleName();
    private LoadingInterface loadingView;
    private TopicDetailFragment listFragment;
    TopicDetailFragment2 squareFragment;
    TopicCardInfo cardInfo;
    private String cardId;

    /**
     * Launches the page for a fixed card id passed as the cardid extra.
     */
    public static void start(Activity context) {
      Intent intent = new Intent(context, TopicDetailActivity.class);
      intent.putExtra("cardid", "7555378382411777");
        ActivityUtils.startActivityWithInAnim(context, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        loadingView = (LoadingInterface) findViewById(R.id.co);
        loadingView.init(PageStyle.PageDefault, (int) ResourceUtil.getDimension2(R.dimen.ei));
        loadingView.startLoading();
        // Only on a fresh start; when saved state exists, onRestoreInstanceState decides whether
        // to fetch again.
        if (savedInstanceState == null) {
            parseCardId();
            requestData();
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cardInfo = (TopicCardInfo) savedInstanceState.getSerializable("topic_card_info");
        cardId = savedInstanceState.getString("cardid");
        // Both values are needed to rebuild the fragment directly; otherwise the id is read again
        // and the request repeated.
        if (!TextUtils.isEmpty(cardId) && cardInfo != null) {
            showContent();
        } else {
            parseCardId();
            requestData();
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("topic_card_info", this.cardInfo);
        outState.putString("cardid", this.cardId);
    }

    private void showContent() {
      // Called from network callbacks, so it returns early if the activity went away in the
      // meantime.
      if (this.isFinishing() || isDestroyed()) {
        return;
      }
      if (loadingView != null) {
        loadingView.onLoadSuccess();
      }
      FragmentManager fragmentManager = getSupportFragmentManager();
      if (fragmentManager != null) {
        FragmentTransaction ftTransaction = fragmentManager.beginTransaction();
        // Null card info, e.g. after a failed request, falls through to the list fragment.
        if (cardInfo != null && cardInfo.showSquare) {
          squareFragment = TopicDetailFragment2.newInstance(cardId, cardInfo);
          // commitAllowingStateLoss lets a late callback commit even after state was saved, and
          // replace keeps a single fragment in the container.
          ftTransaction.replace(R.id.nm, squareFragment).commitAllowingStateLoss();
        } else {
          listFragment = TopicDetailFragment.newInstance(cardId, cardInfo);
          // The list fragment's presenter is a TopicCardLoader bound to that fragment and the card
          // id.
          listFragment.presenter = new TopicCardLoader(listFragment, cardId);
          ftTransaction.replace(R.id.nm, listFragment).commitAllowingStateLoss();
        }
      }
    }

    private void parseCardId() {
        final Intent intent = getIntent();
        if (intent != null) {
          Uri uri = intent.getData();
          // A hierarchical data URI supplies cardid as a query parameter; otherwise the extra is
          // used, and a null intent leaves cardId unchanged.
          if (uri != null && uri.isHierarchical()) {
            cardId = uri.getQueryParameter("cardid");
          } else {
            cardId = intent.getStringExtra("cardid");
          }
        }
    }

    @Override
    public final String getPageName() {
        return "10000821";
    }

    private void requestData() {
      final HashMap<String, String> params = new HashMap<>();
      params.put("cardid", cardId);
      params.put("times", "1");
      final SubjectShowRequest subjectShowRequest = new SubjectShowRequest(params);
      subjectShowRequest.execute(TAG, new SuccessListener() {
        @Override
        public void onSuccess(Object r) {
          JSONObject result = (JSONObject) r;
            result.toString();
          JSONObject jsonObject = result.optJSONObject("data");
          if (jsonObject == null) {
            showContent();
            return;
          }
          JSONObject cardInfoObj = jsonObject.optJSONObject("cardinfo");
          if (cardInfoObj == null) {
            showContent();
          } else {
            // Card info is parsed only from data.cardinfo. If either object is absent, content is
            // shown with the previous cardInfo, which is null on a first load.
            cardInfo = TopicCardInfo.fromJson(cardInfoObj, 13);
            showContent();
          }
        }
      }, new ErrorListener() {
        @Override
        public void onError(NetError error) {
          showContent();
        }
      });
    }
}
