/*
 * An InnerBorderImageView that paints overlays after its normal drawing. An optional dark strip
 * goes along the bottom. On top of that it draws at most one marker, in this priority: a centered
 * "+N" over a full-size backdrop when morePicCount is at least 2, otherwise a bottom-right icon
 * for gif, then long picture, then full screen. The setters only store flags and do not
 * invalidate, so changes show on the next draw.
 */
package com.sina.weibo.xianzhi.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.sdk.util.ResourceUtil;
import com.sina.weibo.xianzhi.sdk.util.ScreenUtils;

/**
 * 带（+）标记的图片控件
 */
public class TaggedImageView extends InnerBorderImageView {

  /**
   * In dp; converted with dpToPx each time it is used.
   */
  private static final int DEFAULT_MARGIN = 4;

  private boolean isFullScreen;

  private boolean isGif, isLongPic;

  /**
   * Values below 2 show no "+N" text.
   */
  private int morePicCount;

  private boolean shadow;
  private boolean hideBackground;

  public TaggedImageView(Context context) {
    super(context);
  }

  public TaggedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TaggedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    // Before layout the width is 0, and all overlays are skipped.
    if (getWidth() > 0) {
      if (shadow) drawShadow(canvas);
      // The "+N" check comes first, so a gif with a count of 2 or more shows only "+N".
      if (hasMorePics()) {
        String flag = "+" + morePicCount;
        drawText(canvas, flag);
      } else if (isGif) {
        drawImages(canvas, "", R.drawable.im);
      } else if (isLongPic) {
        drawImages(canvas, "", R.drawable.in);
      } else if (isFullScreen) {
        drawImages(canvas, "", R.drawable.io);
      }
    }
  }

  public void setIsGif(boolean isgif) {
    this.isGif = isgif;
  }

  public void setIsLongPic(boolean islongpic) {
    this.isLongPic = islongpic;
  }

  public void setIsFullScreen(boolean isFullScreen) {
    this.isFullScreen = isFullScreen;
  }

  public boolean isFullScreen() {
    return isFullScreen;
  }

  public void setShadow(boolean shadow) {
    this.shadow = shadow;
  }

  public void setMorePicCount(int morePicCount) {
    this.morePicCount = morePicCount;
  }

  private boolean hasMorePics() {
    // A count of 1 shows nothing; 2 shows "+2".
    return morePicCount >= 2;
  }

  private void drawText(Canvas canvas, String flag) {
    Paint mPaint = new Paint();
    mPaint.setColor(ResourceUtil.getColor2(R.color.an));
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(ScreenUtils.dpToPx(22));
    Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
    // 画笔基线到上边框的距离
    float distance = fontMetrics.ascent;
    // 画笔的文本长度
    int len = (int) mPaint.measureText(flag);
    // 绘制图片（背景边框大小的图片）
    Drawable dwa = getResources().getDrawable(R.drawable.ay);
    dwa.setBounds(0, 0, getWidth(), getHeight());
    dwa.draw(canvas);

    // The text is centered: x is (width - textWidth) / 2. y uses the negative ascent, so with
    // height 200 and ascent -20 the baseline lands at 110, placing the glyphs roughly around the
    // middle.
    canvas.drawText(flag, (getWidth() - len) / 2, (getHeight() - distance) / 2, mPaint);

  }

  private void drawImages(Canvas canva, String flag, int flagIconId) {
    //绘制图片（背景边框大小的图片）
    Drawable drawable = getResources().getDrawable(flagIconId);
    int width = drawable.getIntrinsicWidth();
    int height = drawable.getIntrinsicHeight();
    //边界调整
    drawable.setBounds(getWidth() - width - ScreenUtils.dpToPx(DEFAULT_MARGIN),
        getHeight() - height - ScreenUtils.dpToPx(DEFAULT_MARGIN),
        getWidth() - ScreenUtils.dpToPx(DEFAULT_MARGIN),
        getHeight() - ScreenUtils.dpToPx(DEFAULT_MARGIN));
    drawable.draw(canva);
  }

  private void drawShadow(Canvas canvas) {
    //得到阴影的图片对象
    Drawable shadow = getResources().getDrawable(R.drawable.as);
    // The shadow drawable covers a 30dp strip along the bottom, at full width.
    shadow.setBounds(0, getHeight() - ScreenUtils.dpToPx(30), getWidth(), getHeight());
    shadow.draw(canvas);
  }

  //将文字绘制在右下角
  private void drawBottomText(Canvas canvas, String bottomData) {

    Paint mPaint = new Paint();
    mPaint.setColor(ResourceUtil.getColor2(R.color.an));
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(ScreenUtils.dpToPx(12));
    Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
    int len = (int) mPaint.measureText(bottomData);

    //绘制底部图片
    Drawable bottom = getResources().getDrawable(R.drawable.ay);
    bottom.setBounds(getWidth() - ScreenUtils.dpToPx(26), getHeight() - ScreenUtils.dpToPx(15),
        getWidth(), getHeight());
    bottom.draw(canvas);

    //绘制右下角文字
    canvas.drawText(bottomData, getWidth() - len, getHeight() - ScreenUtils.dpToPx(4), mPaint);
  }
}
