/*
 * Draws a coloured stripe across the view along its top-right to bottom-left diagonal and lays a
 * tilted single-line label over it as the layout's only child. init sets the defaults, onDraw
 * fills the stripe from the current size, and onMeasure moves the label once; for END gravity it
 * also turns and shifts the whole view. The setters only change state that onDraw or onMeasure
 * read later, so setBannerGravity must run before the first measure to take effect.
 */
package com.dalrarix.debugbannerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import eldavo.BannerGravity;

import app.util.ScreenUtils;

public final class EldaVoView extends FrameLayout {
    /**
     * Stripe thickness in pixels, measured along the top and left edges; both the stripe shape and
     * the label offset scale with it.
     */
    public float bannerHeight;
    public Paint bannerPaint;

    public BannerGravity bannerGravity;    // 横幅位置
    public TextView bannerText;            // 文本内容

    public EldaVoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(@NonNull Context context) {
        bannerHeight = context.getResources().getDimension(R.dimen.banner_default_height);
        bannerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置默认值
        bannerPaint.setColor(Color.RED);
        bannerGravity = BannerGravity.START;

        bannerText = new TextView(getContext());
        bannerText.setTextColor(Color.BLACK);
        bannerText.setIncludeFontPadding(false);
        // Minus 45 degrees makes the label run up from bottom-left to top-right, parallel to the
        // stripe.
        bannerText.setRotation(-45f);
        bannerText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        bannerText.setTextSize(12);
        bannerText.setSingleLine();
        bannerText.setEllipsize(TextUtils.TruncateAt.END);

        addView(bannerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Giving this ViewGroup a background drawable, even a transparent one, keeps the platform
        // from skipping onDraw, so the stripe gets painted.
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);  // 区域点击不截断事件
        ViewCompat.setElevation(this, 30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas == null) return;

        // 沿对角线绘制斜向横幅
        Path path = new Path();
        // For a 100x100 view with bannerHeight 20 the corners are (80,0), (100,0), (0,100) and
        // (0,80): a band 20 px wide on each edge, ending at the diagonal x + y = 100.
        path.moveTo(getWidth() - bannerHeight, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(0, getHeight());
        path.lineTo(0, getHeight() - bannerHeight);
        path.close();
        canvas.drawPath(path, bannerPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 只在首次测量时调整文本位置
        if (bannerText.getX() == 0) {
            bannerText.setX(-bannerHeight / 4);
            bannerText.setY(-bannerHeight / 4);
            if (bannerGravity == BannerGravity.END) {
                setRotation(90);
                setTranslationX(ScreenUtils.getScreenWidth(getContext()) - getMeasuredHeight());
            }
        }
    }

    public final void setBannerGravity(@NonNull BannerGravity bannerGravity) {
        this.bannerGravity = bannerGravity;
    }

    /**
     * Takes a colour resource id, not a colour value; the stripe shows it on its next draw.
     */
    public final void setPaintColor(@ColorRes int colorRes) {
        bannerPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public final void setBannerText(String text, @ColorRes int colorRes) {
        bannerText.setText(text);
        bannerText.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
