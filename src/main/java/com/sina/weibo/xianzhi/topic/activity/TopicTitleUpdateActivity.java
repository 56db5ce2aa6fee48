/*
 * Edits a topic title. It fills the field with the title from the launch intent and places the
 * cursor at the end. It wires a text watcher for the save button's state, the save listener for
 * validation and submission, and a clear button. A card id in the intent marks an existing card
 * being edited, which lets an unchanged title close without a request.
 */
package com.sina.weibo.xianzhi.topic.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.activity.BaseActivity;
import com.sina.weibo.xianzhi.sdk.widget.title.GeneralTitleView;

public class TopicTitleUpdateActivity extends BaseActivity {

    static final String TAG = TopicTitleUpdateActivity.class.getSimpleName();
    GeneralTitleView titleView;
    EditText titleEditText;
    /**
     * Compared with the edited text by TitleSaveClickListener to detect an unchanged title.
     */
    String originalTitle;
    String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an);
        titleView = (GeneralTitleView) findViewById(R.id.ny);
        titleEditText = (EditText) findViewById(R.id.cj);
        titleView.setTitleRightText("保存");
        titleEditText.addTextChangedListener(new TitleTextWatcher(this));
        titleView.setOnTitleRightViewClickListener(new TitleSaveClickListener(this));
        findViewById(R.id.e4).setOnClickListener(new ClearTextClickListener(this));
        originalTitle = getIntent().getStringExtra("topic_title");
        cardId = getIntent().getStringExtra("edit_tracetype_cardid");
        // setText fires TitleTextWatcher, so the save button's enabled state matches the initial
        // title.
        titleEditText.setText(originalTitle);
        titleEditText.setSelection(originalTitle.length());
    }
}
