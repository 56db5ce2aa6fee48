/*
 * Lets the user pick track types and levels by toggling text views, then hands the choice to a
 * callback. The caller's lists are copied into selectedTypes and selectedLevels, which
 * refreshSelection marks on the views. From then on, onClick keeps each view's selected state and
 * the matching string in the lists in step. After every click the state listener pushes both lists
 * to the confirm button, and the confirm click passes the lists to the callback and dismisses.
 * Type "0", shown by the all view, excludes the other types, and levels 1 to 3 control whether the
 * levels container is visible.
 */
package com.sina.weibo.xianzhi.topic.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.login.view.CustomButton;
import com.sina.weibo.xianzhi.sdk.widget.dialog.BaseDialog;
import com.sina.weibo.xianzhi.topic.OnKeyWordsChangedListener;

import java.util.ArrayList;

public final class TrackTypeDialog extends BaseDialog implements View.OnClickListener {
    private TextView typeAllView;
    private TextView type4View;
    private TextView type2View;
    private TextView type1View;
    private TextView type3View;

    private TextView level0View;
    private TextView level1View;
    private TextView level2View;
    private TextView level3View;
    private CustomButton confirmButton;

    /**
     * The caller's lists, read only by refreshSelection; both must be non-null, since addAll would
     * throw on null.
     */
    private ArrayList<String> initialTypes;
    private ArrayList<String> initialLevels;
    /**
     * Working copies edited by onClick, so the caller's lists are never changed; the callback
     * receives these same list objects, not copies.
     */
    private ArrayList<String> selectedTypes = new ArrayList<>();
    private ArrayList<String> selectedLevels = new ArrayList<>();

    private TextView levelsContainer;
    private OnKeyWordsChangedListener callback = null;
    private Context context;
    private CustomButton.OnStateChangeListener stateListener;
    private View view;

    private TrackTypeDialog(Context context, View content,
                            ArrayList<String> inTypes, ArrayList<String> inLevels, OnKeyWordsChangedListener callback) {
        super(context, content);
        this.view = content;
        this.context = context;
        this.initialTypes = inTypes;
        this.initialLevels = inLevels;
        this.callback = callback;
        // The views must exist before refreshSelection marks them, and confirmButton must exist
        // before the listener is attached, so this order is needed.
        initView(view);
        refreshSelection();
        // Only selection changes matter here, so the count callback is left empty.
        stateListener = new CustomButton.OnStateChangeListener() {
            @Override
            public void onSelectedCountChanged(int count) {
            }

            @Override
            public void onSelectionChanged(ArrayList<String> types, ArrayList<String> levels) {
                confirmButton.updateState(types, levels);
            }
        };
        confirmButton.setOnStateChangeListener(stateListener);
        // Gives the button its state for the seeded selection, since onSelectionChanged first
        // fires only after a click.
        confirmButton.updateState(selectedTypes, selectedLevels);
    }

    public static void showTrackTypeDialog(Context context, ArrayList<String> inTypes,
                                           ArrayList<String> inLevels, OnKeyWordsChangedListener callback) {
        View popupView = View.inflate(context, R.layout.c7, null);
        TrackTypeDialog trackTypeDialog = new TrackTypeDialog(context, popupView, inTypes, inLevels, callback);
        trackTypeDialog.show();
    }

    private void initView(View view) {

        this.typeAllView = (TextView) view.findViewById(R.id.pn);
        this.type4View = (TextView) view.findViewById(R.id.pr);
        this.type2View = (TextView) view.findViewById(R.id.pp);
        this.type1View = (TextView) view.findViewById(R.id.pq);
        this.type3View = (TextView) view.findViewById(R.id.po);

        this.level0View = (TextView) view.findViewById(R.id.t_);
        this.level1View = (TextView) view.findViewById(R.id.tb);
        this.level2View = (TextView) view.findViewById(R.id.t8);
        this.level3View = (TextView) view.findViewById(R.id.ta);
        this.confirmButton = (CustomButton) view.findViewById(R.id.aq);
        this.levelsContainer = (TextView) findViewById(R.id.t1);

        this.typeAllView.setOnClickListener(this);
        this.type4View.setOnClickListener(this);
        this.type2View.setOnClickListener(this);
        this.type1View.setOnClickListener(this);
        this.type3View.setOnClickListener(this);

        this.level0View.setOnClickListener(this);
        this.level1View.setOnClickListener(this);
        this.level2View.setOnClickListener(this);
        this.level3View.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * 刷新选中种类
     */
    private void refreshSelection() {
        // Clearing first makes the lists mirror the caller's lists exactly. Views are only set
        // selected here, never cleared.
        selectedTypes.clear();
        selectedLevels.clear();
        selectedTypes.addAll(initialTypes);
        selectedLevels.addAll(initialLevels);

        // Strings other than "0" to "4" match no case; they stay in the list, but no view is
        // marked.
        for (Object type : selectedTypes) {
            switch (type.toString()) {
                case "0":
                    typeAllView.setSelected(true);
                    break;
                case "1":
                    type1View.setSelected(true);
                    break;
                case "2":
                    type2View.setSelected(true);
                    break;
                case "3":
                    type3View.setSelected(true);
                    break;
                case "4":
                    type4View.setSelected(true);
                    break;
            }
        }

        for (Object level : selectedLevels) {
            switch (level.toString()) {
                case "0":
                    level0View.setSelected(true);
                    break;
                case "1":
                    level1View.setSelected(true);
                    break;
                case "2":
                    level2View.setSelected(true);
                    break;
                case "3":
                    level3View.setSelected(true);
                    break;
            }
        }

        // Example: levels ["0"] hides the container, while ["0","2"] or an empty list leaves it
        // visible.
        if (selectedLevels.size() == 1 && selectedLevels.contains("0")) {
            levelsContainer.setVisibility(View.GONE);
        } else {
            levelsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Choosing all deselects every specific type and resets the list to just "0", even if
            // all was already selected.
            case R.id.pn:
                typeAllView.setSelected(true);
                type4View.setSelected(false);
                type2View.setSelected(false);
                type1View.setSelected(false);
                type3View.setSelected(false);

                selectedTypes.clear();
                selectedTypes.add("0");
                break;

            case R.id.pr:
                // Deselecting removes "4", and if that empties the list, ensureDefaultType falls
                // back to "0". Selecting adds "4" and drops "0". Types 2, 1 and 3 below follow the
                // same toggle pattern.
                if (type4View.isSelected()) {
                    type4View.setSelected(false);
                    selectedTypes.remove("4");
                    ensureDefaultType();
                } else {
                    type4View.setSelected(true);
                    typeAllView.setSelected(false);
                    selectedTypes.add("4");
                    selectedTypes.remove("0");
                }
                break;

            case R.id.pp:
                if (type2View.isSelected()) {
                    type2View.setSelected(false);
                    selectedTypes.remove("2");
                    ensureDefaultType();
                } else {
                    type2View.setSelected(true);
                    typeAllView.setSelected(false);
                    selectedTypes.add("2");
                    selectedTypes.remove("0");
                }
                break;

            case R.id.pq:
                // Example: with types ["1"] and type 1 tapped, "1" is removed and the list is
                // empty, so "0" is added and the all view is selected.
                if (type1View.isSelected()) {
                    type1View.setSelected(false);
                    selectedTypes.remove("1");
                    ensureDefaultType();
                } else {
                    type1View.setSelected(true);
                    typeAllView.setSelected(false);
                    selectedTypes.remove("0");
                    selectedTypes.add("1");
                }
                break;

            case R.id.po:
                if (type3View.isSelected()) {
                    type3View.setSelected(false);
                    selectedTypes.remove("3");
                    ensureDefaultType();
                } else {
                    type3View.setSelected(true);
                    typeAllView.setSelected(false);
                    selectedTypes.remove("0");
                    selectedTypes.add("3");
                }
                break;

            case R.id.t_:
                // Level 0 toggles only itself and never changes the container's visibility, unlike
                // levels 1 to 3.
                if (level0View.isSelected()) {
                    level0View.setSelected(false);
                    selectedLevels.remove("0");
                } else {
                    level0View.setSelected(true);
                    selectedLevels.add("0");
                }
                break;

            case R.id.tb:
                // Example: with levels ["0","1"], tapping level 1 leaves ["0"], so
                // hideLevelsIfEmpty hides the container. Selecting any of levels 1 to 3 shows it
                // again.
                if (level1View.isSelected()) {
                    level1View.setSelected(false);
                    selectedLevels.remove("1");
                    hideLevelsIfEmpty();
                } else {
                    level1View.setSelected(true);
                    selectedLevels.add("1");
                    showLevels();
                }
                break;

            case R.id.t8:
                if (level2View.isSelected()) {
                    level2View.setSelected(false);
                    selectedLevels.remove("2");
                    hideLevelsIfEmpty();

                } else {
                    level2View.setSelected(true);
                    selectedLevels.add("2");
                    showLevels();
                }
                break;

            case R.id.ta:
                if (level3View.isSelected()) {
                    level3View.setSelected(false);
                    selectedLevels.remove("3");
                    hideLevelsIfEmpty();
                } else {
                    level3View.setSelected(true);
                    selectedLevels.add("3");
                    showLevels();
                }
                break;

            case R.id.aq:
                // Logs both selections at error level before reporting them.
                Log.e("TrackTypeDialog", selectedTypes.toString());
                Log.e("TrackTypeDialog", selectedLevels.toString());

                // Without a callback, the confirm tap just dismisses.
                if (null != callback) {
                    callback.onKeyWordsChanged(selectedTypes, selectedLevels);
                }
                dismiss();
                break;
        }

        // Runs after every click, including the confirm click after dismissal, so the button state
        // follows the lists.
        if (null != stateListener) {
            stateListener.onSelectionChanged(selectedTypes, selectedLevels);
        }
    }

    /**
     * Acts only when the container is GONE; an INVISIBLE container is left as it is.
     */
    private void showLevels() {
        if (levelsContainer.getVisibility() == View.GONE) {
            levelsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early, leaving the container visible, while any level other than a lone "0" remains.
     * It hides the container when the list is empty or exactly ["0"], and a container that is not
     * VISIBLE is left alone.
     */
    private void hideLevelsIfEmpty() {
        if (levelsContainer.getVisibility() == View.VISIBLE) {
            if (!(selectedLevels.size() == 1 && selectedLevels.contains("0"))
                    && selectedLevels.size() != 0) {
                return;
            }
            levelsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Restores "0" and selects the all view so a deselect never leaves the type list empty.
     */
    private void ensureDefaultType() {
        if (selectedTypes.size() == 0) {
            typeAllView.setSelected(true);
            selectedTypes.add("0");
        }
    }
}
