/*
 * Edits three keyword groups, must, could and not, each shown as labels in its own
 * KeyWordsLabelContainer. The starting lists come from string-list extras. Each container's add
 * button opens an AmountInputDialog, and the confirmed text becomes a new label. Confirm reads all
 * three lists back from the containers and returns them with RESULT_OK under the same extra keys.
 * The back icon leaves without a result.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.util.ActivityUtils;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;
import com.sina.weibo.xianzhi.topic.view.AmountInputDialog;
import com.sina.weibo.xianzhi.view.widget.KeyWordsLabelContainer;

import java.util.ArrayList;

public class TopicKeyWordEditorActivity extends BaseActivity {
	private KeyWordsLabelContainer mustContainer;
	private KeyWordsLabelContainer couldContainer;
	private KeyWordsLabelContainer notContainer;
	private ArrayList<String> mustKeyWords;
	private ArrayList<String> couldKeyWords;
	private ArrayList<String> notKeyWords;
	private TextView confirmView;
	private GeneralTitleView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aj);
		mustKeyWords = getIntent().getStringArrayListExtra(
				"extra_must_key_words");
		couldKeyWords = getIntent().getStringArrayListExtra(
				"extra_could_key_words");
		notKeyWords = getIntent().getStringArrayListExtra(
				"extra_not_key_words");

		// Missing extras become empty lists, so the loops and size checks below need no null
		// tests.
		if (mustKeyWords == null) {
			mustKeyWords = new ArrayList<>();
		}
		if (couldKeyWords == null) {
			couldKeyWords = new ArrayList<>();
		}
		if (notKeyWords == null) {
			notKeyWords = new ArrayList<>();
		}
		initViews();
	}

	private void initViews() {
		mustContainer = (KeyWordsLabelContainer) findViewById(R.id.bo);
		couldContainer = (KeyWordsLabelContainer) findViewById(R.id.bn);
		notContainer = (KeyWordsLabelContainer) findViewById(R.id.bp);
		confirmView = (TextView) findViewById(R.id.c_);
		titleView = (GeneralTitleView) findViewById(R.id.ne);

		for (String keyWord : mustKeyWords) {
			mustContainer.addLabel(keyWord);
		}

		for (String keyWord : couldKeyWords) {
			couldContainer.addLabel(keyWord);
		}

		for (String keyWord : notKeyWords) {
			notContainer.addLabel(keyWord);
		}
		
		// A different title string is used only when every group arrives empty; otherwise the
		// layout's title stays.
		if(mustKeyWords.size()==0&&couldKeyWords.size()==0&&notKeyWords.size()==0){
			titleView.setTitleName(ResourceUtil.getString2(R.string.b3));
		}

		titleView.getIvBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so Android reports RESULT_CANCELED to the caller.
				ActivityUtils.finishWithTranslationAnim(activity);
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lists are read from the containers at confirm time, so labels added through
				// the dialogs are included; the lists taken from the intent are replaced.
				mustKeyWords = mustContainer.getkeyWordsList();
				couldKeyWords = couldContainer.getkeyWordsList();
				notKeyWords = notContainer.getkeyWordsList();
				Intent result = new Intent();
				result.putStringArrayListExtra("extra_must_key_words", mustKeyWords);
				result.putStringArrayListExtra("extra_could_key_words", couldKeyWords);
				result.putStringArrayListExtra("extra_not_key_words", notKeyWords);
				setResult(RESULT_OK, result);
				ActivityUtils.finishWithTranslationAnim(activity);
			}
		});

		mustContainer
				.setOnKeyWordAddClickListener(new KeyWordsLabelContainer.OnKeyWordAddClickListener() {

					@Override
					public void onAddClick() {
						// The confirmed dialog text goes straight to addLabel, with no check in
						// this class.
						AmountInputDialog.presentDialog(activity,
								new AmountInputDialog.OnAmountConfirmListener() {

									@Override
									public void onAmountConfirmed(String value) {
										mustContainer.addLabel(value);
									}
								});
					}
				});

		couldContainer
				.setOnKeyWordAddClickListener(new KeyWordsLabelContainer.OnKeyWordAddClickListener() {

					@Override
					public void onAddClick() {
						AmountInputDialog.presentDialog(activity,
								new AmountInputDialog.OnAmountConfirmListener() {

									@Override
									public void onAmountConfirmed(String value) {
										couldContainer.addLabel(value);
									}
								});
					}
				});

		notContainer
				.setOnKeyWordAddClickListener(new KeyWordsLabelContainer.OnKeyWordAddClickListener() {

					@Override
					public void onAddClick() {
						AmountInputDialog.presentDialog(activity,
								new AmountInputDialog.OnAmountConfirmListener() {

									@Override
									public void onAmountConfirmed(String value) {
										notContainer.addLabel(value);
									}
								});
					}
				});
	}
}
