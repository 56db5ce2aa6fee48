/*
 * Emotion picker panel: a seven-column grid above a bar that toggles the panel. The grid's first
 * row is the recently used queue in EmotionTables.emotionQueue, and the remaining cells are
 * EmotionTables.loadedEmotions. A tap on a grid item goes through the adapter listener to the
 * outer EmotionSelectListener, then moves that emotion to the front of the shared queue. The
 * grid's height is animated between lowerPosition and higherPositon, either by tapping the bar or
 * by vertical drags that onInterceptTouchEvent takes from the grid. The item list is rebuilt from
 * the queue only when collapsing or in setEmotionPanelVisible, so new picks reach the first row at
 * those points.
 */
package com.sina.weibo.xianzhi.detail.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.detail.adapter.EmotionGridAdapter;
import com.sina.weibo.xianzhi.emotion.Emotion;
import com.sina.weibo.xianzhi.emotion.EmotionTables;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EmotionSelectorContainer extends LinearLayout implements View.OnClickListener {
    private static final String TAG = EmotionSelectorContainer.class.getSimpleName();
    private RecyclerView recyclerView;
    private LinearLayout llPushUp;
    private Context mContext;
    private EmotionGridAdapter emotionSelectorAdapter;
    private EmotionSelectListener emotionSelectListener;
    private boolean isPanelUp; // 是否是表情栏打开状态

    private int lowerPosition;//最低位置
    private int higherPositon;//最高位置
    /**
     * Set by a down event and cleared by any action other than down, up or move; drags only resize
     * the panel while it is set.
     */
    private boolean inHideOrShow;

    /**
     * Coordinates of the previous intercepted event, so deltaY in a move is measured against the
     * last event rather than the initial down.
     */
    private int lastXIntercept;
    private int lastYIntercept;
    /**
     * Expected top of the first grid child when the list is scrolled fully up, matching the 8dp
     * top offset GridSpacingDecoration gives the first row.
     */
    private int firstEmotionTop;

    public EmotionSelectorContainer(Context context) {
        this(context, null);
    }

    public EmotionSelectorContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmotionSelectorContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        View.inflate(context, R.layout.ds, this);
        llPushUp = (LinearLayout) findViewById(R.id.hl);
        recyclerView = (RecyclerView) findViewById(R.id.cb);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Width left over after seven 32dp cells, split into eight gaps: a 1080px screen at
        // density 3 leaves 1080 - 7 * 96 = 408, so spacing is 51px.
        int spacing = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dpToPx(32.0F) * 7) / 8;
        emotionSelectorAdapter = new EmotionGridAdapter(context);
        // The queue is updated only when an outer listener is set, so picks made before
        // setEmotionSelectListener are not recorded.
        emotionSelectorAdapter.listener = new EmotionSelectListener() {
            @Override public void onEmotionSelected(Emotion emotion) {
                if (emotionSelectListener != null) {
                    emotionSelectListener.onEmotionSelected(emotion);
                    addOftenUseEmotions(emotion);
                }

            }
        };
        emotionSelectorAdapter.setItems(makeUpEmotionList());
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setAdapter(emotionSelectorAdapter);
        lowerPosition = ScreenUtils.dpToPx(46.0F);
        higherPositon = ScreenUtils.dpToPx(166.0F);
        firstEmotionTop = ScreenUtils.dpToPx(8.0F);
        llPushUp.setOnClickListener(this);
    }

    /**
     * Keeps emotionQueue as the seven most recent picks, newest first, matched by chsName. If the
     * queue is full and already headed by this emotion, nothing changes. Otherwise older copies
     * are removed, the pick goes to the front, and the queue is padded up or trimmed down to
     * seven.
     */
    private void addOftenUseEmotions(Emotion emotion) {
        if(emotionSelectorAdapter == null)
            return;
        LinkedList<Emotion> emotions = EmotionTables.emotionQueue;
        int size = emotions.size();
        if(size != 7 || !TextUtils.equals(emotion.chsName, emotions.peek().chsName)) {
            // contains uses Emotion.equals, but the removal loop compares chsName, so once the
            // check passes every entry with that name is dropped.
            if(emotions.contains(emotion)) {
                Iterator<Emotion> iterator = emotions.iterator();
                while(iterator.hasNext()) {
                    if(TextUtils.equals(iterator.next().chsName, emotion.chsName)) {
                        iterator.remove();
                    }
                }
            }
            emotions.addFirst(emotion);
            size = emotions.size();
            int index = 0;
            // Short queues are padded from loadedEmotions in order from index 0, skipping the
            // picked emotion, or with blank Emotions when none are left.
            if(size < 7) {
                while(size < 7) {
                    if(index < EmotionTables.loadedEmotions.size()
                            && TextUtils.equals(EmotionTables.loadedEmotions.get(index).chsName, emotion.chsName)) {
                        index++;
                    }
                    if(EmotionTables.loadedEmotions.size() > index) {
                        emotions.add(EmotionTables.loadedEmotions.get(index++));
                    } else {
                        emotions.add(new Emotion());
                    }
                    size++;
                }
            } else {
                // Trims from the tail: seven entries plus a new pick not already present make
                // eight, and one pollLast restores seven.
                for(int i = 7; i < size; i++) {
                    emotions.pollLast();
                }
            }
        }
    }

    /**
     * The queue fills the first row only when it holds exactly seven entries; all of
     * loadedEmotions follows it.
     */
    private List<Emotion> makeUpEmotionList() {
        List<Emotion> emotionList = new ArrayList<>();
        // An empty queue stays empty, so with no picks yet the grid starts directly with
        // loadedEmotions. A queue of one to six entries is filled from loadedEmotions starting at
        // index 0, or with blank Emotions when nothing is loaded.
        if(EmotionTables.emotionQueue.size() > 0 && EmotionTables.emotionQueue.size() < 7) {
            int index = 0;
            for(int i = EmotionTables.emotionQueue.size(); i < 7; i++) {
                if(EmotionTables.loadedEmotions.size() > 0) {
                    EmotionTables.emotionQueue.add(EmotionTables.loadedEmotions.get(index++));
                } else {
                    EmotionTables.emotionQueue.add(new Emotion());
                }
            }
        }
        if(EmotionTables.emotionQueue.size() == 7) {
            emotionList.addAll(EmotionTables.emotionQueue);
        }
        if(EmotionTables.loadedEmotions != null && EmotionTables.loadedEmotions.size() > 0) {
            emotionList.addAll(EmotionTables.loadedEmotions);
        }
        return emotionList;
    }

    /**
     * Takes the gesture from the grid only for a move that resizes the panel. An upward move while
     * the grid is shorter than higherPositon expands it. A downward move while it is taller than
     * lowerPosition collapses it, but only when the list is at its top, so a downward drag inside
     * a scrolled list still scrolls it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inHideOrShow = true;
                lastXIntercept = x;
                lastYIntercept = y;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastYIntercept;
                if(inHideOrShow) {// 在收起展开操作期间
                    if(deltaY < 0 && recyclerView.getHeight() < higherPositon) {// 向上滑动，且表情未完全展开
                        showPanel();
                        intercept = true;
                    } else if(deltaY > 0 && recyclerView.getHeight() > lowerPosition) {// 向下滑动，且表情未完全收起
                        if(recyclerView.getChildCount() > 0) {
                            View firstEmotion = recyclerView.getChildAt(0);
                            int firstPosition = recyclerView.getChildAdapterPosition(firstEmotion);
                            int firstEmotionTop = firstEmotion.getTop();
                            // 列表已滚动到顶部
                            if(firstPosition == 0 && firstEmotionTop == this.firstEmotionTop) {
                                hidePanel();
                                intercept = true;
                            }
                        }
                    }
                }
                break;
            default:
                inHideOrShow = false;
                break;
        }
        // 记录上一次触摸的位置
        lastXIntercept = x;
        lastYIntercept = y;
        return intercept;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hl:
                hideOrShowPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Tells the current state by comparing the grid's layout height with 150dp, which lies between
     * the 46dp and 166dp extremes; posting defers the work to a later turn of the UI thread's
     * message queue.
     */
    private void hideOrShowPanel() {
        if(recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
                    if (layoutParams.height > ScreenUtils.dpToPx(150.0F)) {
                        panelAnimate(recyclerView, higherPositon, lowerPosition);
                        // Collapsing also scrolls back to the first row so the recent queue is
                        // what remains visible.
                        recyclerView.scrollToPosition(0);
                        isPanelUp = false;
                    } else {
                        panelAnimate(recyclerView, lowerPosition, higherPositon);
                        isPanelUp = true;
                    }
                }
            });
        }
    }

    /**
     * Besides collapsing, reloads the list from the queue so emotions picked while expanded appear
     * in the first row.
     */
    private void hidePanel() {
        if(recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    panelAnimate(recyclerView, higherPositon, lowerPosition);
                    recyclerView.scrollToPosition(0);
                    isPanelUp = false;
                    emotionSelectorAdapter.setItems(makeUpEmotionList());
                    emotionSelectorAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showPanel() {
        if(recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override public void run() {
                    panelAnimate(recyclerView, lowerPosition, higherPositon);
                    isPanelUp = true;
                }
            });
        }
    }

    public void setEmotionPanelShow(boolean show) {
        if (show) {
            showPanel();
        } else {
            hidePanel();
        }
    }

    /**
     * Showing snaps the grid straight to the collapsed height without animation, scrolls to the
     * top and rebuilds the list; hiding only sets GONE and keeps height and items as they were.
     */
    public void setEmotionPanelVisible(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
            if (recyclerView != null) {
                LayoutParams layoutParams = (LayoutParams) recyclerView.getLayoutParams();
                layoutParams.height = lowerPosition;
                recyclerView.setLayoutParams(layoutParams);
                recyclerView.scrollToPosition(0);
                emotionSelectorAdapter.setItems(makeUpEmotionList());
                emotionSelectorAdapter.notifyDataSetChanged();
            }
        } else
            setVisibility(View.GONE);
    }

    public void setEmotionSelectListener(EmotionSelectListener emotionSelectListener) {
        this.emotionSelectListener = emotionSelectListener;
    }

    /**
     * Animates an integer from 1 to 100 over 200ms and maps value/100 through IntEvaluator onto
     * from..to, setting the view's layout height each frame. For 92px to 332px, the value 50 gives
     * 92 + 0.5 * 240 = 212px; the first frame already sits at 1% of the way.
     */
    private void panelAnimate(final View view, final int from, final int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Integer) animation.getAnimatedValue() / 100f;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = evaluator.evaluate(fraction, from, to);
                view.requestLayout();
            }
        });
        valueAnimator.setDuration(200L).start();
    }

    /**
     * Receives each emotion tapped in the grid.
     */
    public interface EmotionSelectListener{
        void onEmotionSelected(Emotion emotion);
    }
}
