/*
 * Refresh header for SmartRefreshLayout that shows a GIF and a status text. Every constructor
 * calls initView, which inflates the layout into this frame and loads the GIF from assets. The
 * layout then drives the header: onStateChanged sets the text for each state and resets the
 * rotation, onStartAnimator turns the image to -180 degrees, and onFinish shows the finish or fail
 * text. MyApplication registers this class as the default header.
 */
package com.welvinor.module_base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.welvinor.module_base.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CustomClassicsHeader extends FrameLayout implements RefreshHeader {


  public Context context;

  /**
   * Filled by initView from the inflated layout, so these are null if the layout lacks the
   * matching ids.
   */
  public GifImageView gifImage;
  public View progressView;
  public TextView titleText;
  public FrameLayout root;


  /**
   * These texts are static, so changing one changes it for every header instance, including ones
   * already shown.
   */
  public static String pullDownText = "下拉刷新";
  public static String refreshingText = "正在载入…";
  public static String releaseText = "放开以刷新";
  public static String finishText = "刷新完成";
  public static String failText = "刷新失败";
  public static String twoLevelText = "放开进入榜单";


  /**
   * Returned by onFinish(layout, success) after the finish or fail text is set.
   */
  public int finishDelay = 200;

  /**
   * Each constructor funnels into initView, so every instance has its views and GIF in place
   * before any setter is called.
   */
  public CustomClassicsHeader(Context context) {
    super(context);
    initView(context,null);
  }

  public CustomClassicsHeader(Context context,AttributeSet attrs) {
    super(context,attrs);
    initView(context,attrs);
  }

  public CustomClassicsHeader(Context context,AttributeSet attrs,int defStyle) {
    super(context,attrs,defStyle);
    initView(context,attrs);
  }

  @RequiresApi(21)
  public CustomClassicsHeader(Context context,@Nullable AttributeSet attrs,int defStyleAttr,int defStyleRes) {
    super(context,attrs,defStyleAttr,defStyleRes);
    initView(context,attrs);
  }

  public void initView(Context context,AttributeSet attrs) {

    // context is stored before setImageAsset runs because that method reads assets through it.
    this.context = context;
    LayoutInflater mInflater = (LayoutInflater) context.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Because the layout is inflated into this view, inflate returns this header itself, so root
    // and this refer to the same view.
    root = (FrameLayout) mInflater.inflate(R.layout.listview_header_view,this);
    gifImage = (GifImageView) findViewById(R.id.pull_to_refresh_image);
    progressView = findViewById(R.id.pull_to_refresh_progress);
    titleText = (TextView) findViewById(R.id.pull_to_refresh_text);
    // A missing or unreadable asset is ignored and leaves the image empty.
    setImageAsset("ptr_flip_gif.gif");
  }

  /**
   * The setters return this so calls can be chained.
   */
  public CustomClassicsHeader setTitleTextColor(@ColorInt int textColor) {
    titleText.setTextColor(textColor);
    return this;
  }

  public CustomClassicsHeader setImageBitmap(Bitmap bitmap) {
    gifImage.setImageBitmap(bitmap);
    return this;
  }

  public CustomClassicsHeader setImageDrawable(Drawable drawable) {
    gifImage.setImageDrawable(drawable);
    return this;
  }

  public CustomClassicsHeader setImageResource(@DrawableRes int resId) {
    gifImage.setImageResource(resId);
    return this;
  }

  public CustomClassicsHeader setImageAsset(String assetName) {
    try {
      GifDrawable gifDrawable = new GifDrawable(context.getAssets(),assetName);
      gifImage.setImageDrawable(gifDrawable);
    } catch (IOException e) {
    }
    return this;
  }

  @Override
  @NonNull
  public View getView() {
    return this;
  }

  @Override
  public void onReleased(RefreshLayout layout,int height,int maxDragHeight) {

  }

  @Override
  public boolean isSupportHorizontalDrag() {
    return false;
  }

  @Override
  public void onHorizontalDrag(float percent,int offset,int height) {

  }

  @Override
  public void onStartAnimator(@NonNull RefreshLayout layout,int height,int maxDragHeight) {
    // The flip animates to -180 degrees. It is undone without animation when the state returns to
    // None or PullDownToRefresh.
    gifImage.animate().rotation(-180);
  }

  @Override
  public void onMoving(boolean isDragging,float percent,int offset,int height,int maxDragHeight) {

  }

  @Override
  public void onInitialized(RefreshKernel kernel,int height,int maxDragHeight) {

  }

  @Override
  public void onStateChanged(RefreshLayout refreshLayout,
      RefreshState oldState,RefreshState newState) {
    // Refreshing and RefreshReleased share one text. States not listed keep whatever text was last
    // set.
    switch (newState) {
      case None:
      case PullDownToRefresh:
        titleText.setText(pullDownText);
        gifImage.setRotation(0);
        break;
      case Refreshing:
      case RefreshReleased:
        titleText.setText(refreshingText);
          break;
      case ReleaseToRefresh:
        titleText.setText(releaseText);
          break;
      case ReleaseToTwoLevel:
        titleText.setText(twoLevelText);
          break;
      default:
          break;
    }
  }



  @Override
  public int onFinish(RefreshLayout layout,boolean success) {
    if (success) {
      titleText.setText(finishText);
    } else {
      titleText.setText(failText);
    }
    return finishDelay;
  }

  @Override
  public SpinnerStyle getSpinnerStyle() {
    // Translate makes the header move with the pulled content instead of staying fixed behind it.
    return SpinnerStyle.Translate;
  }

  @Override
  public void setPrimaryColors(int... colors) {

  }

}
