/*
 * Progress bar built from an inflated layout of two images. One is a rounded, solid-colour bottom
 * bar; the other is a cover image whose layout width grows with progress. init reads the styled
 * attributes and requires a progress image. It starts that image when it is an AnimationDrawable
 * and waits for the first global layout before applying the current progress, because view widths
 * are 0 until layout. setProgress maps progress/max to a width between the cover's height and the
 * bottom bar's width.
 */
package com.welvinor.module_class_room.view.stripe_progressbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvinor.module_class_room.R;

import progress.ProgressView;

public class StripeProgressBar extends FrameLayout implements ProgressView {
    public ImageView bottomImage;
    public RoundCornerImageView coverImage;
    public int radius;
    public Drawable image;
    /**
     * Stored as given and not clamped to 0..maxProgress.
     */
    public int progress = 0;
    /**
     * Defaults to 100 unless the cr_progress_max attribute or setMax sets it. setMax does not
     * redraw; the new max applies on the next setProgress.
     */
    public int maxProgress;

    public StripeProgressBar(@NonNull Context context) {
        super(context);
        init(context,null, 0);
    }

    public StripeProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs, 0);
    }

    public StripeProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs, defStyleAttr);
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setMax(int max) {
        maxProgress = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;

        // Float division, so 25 of 100 gives 0.25; with maxProgress 0 the fraction is Infinity or
        // NaN.
        float fraction = this.progress / (maxProgress * 1.0f);

        int bottomWidth = bottomImage.getWidth();
        // The cover's height is taken as the minimum width, so at progress 0 the cover is as wide
        // as it is tall.
        int coverWidth = coverImage.getHeight();
        int max = bottomWidth - coverWidth;
        // The cast requires the cover's parent in the inflated layout to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        // Example: bottom width 400 and cover height 40 give max 360. At 0.25 the width is 400 -
        // (int)(360 * 0.75) = 130; at 0 it is 40, and at 1 it is 400.
        lp.width = bottomWidth - (int)(max * (1.0f - fraction));
        coverImage.setLayoutParams(lp);
        coverImage.postInvalidate();
    }

    private void init(Context context, AttributeSet attrs,int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.cr_layout_stripe_progress_bar,this);
        coverImage = findViewById(R.id.p_cover_iv);
        bottomImage = findViewById(R.id.p_bot_iv);

        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.cr_StripeProgressBar);
        // Corner radius in pixels from the dimension attribute, or 0 when it is not set.
        radius = (int)a.getDimension(R.styleable.cr_StripeProgressBar_cr_progress_radius,0);
        int progressBackground = a.getColor(R.styleable.cr_StripeProgressBar_cr_progress_background, Color.parseColor("#d9d9d9"));
        image = a.getDrawable(R.styleable.cr_StripeProgressBar_cr_progress_image);
        maxProgress = a.getInteger(R.styleable.cr_StripeProgressBar_cr_progress_max,100);
        // Without the progress image attribute, construction fails with IllegalArgumentException.
        if (image == null) {
            throw new IllegalArgumentException("app:progressImage must not null.");
        }
        a.recycle();

        coverImage.setImageDrawable(image);
        // The cast fails for a drawable that is not animated; that exception is ignored, so a
        // static image is simply shown.
        try {
            //start Animation
            ((AnimationDrawable)coverImage.getDrawable()).start();
        } catch (Exception ignore) {
        }
        coverImage.setRadiusPx(radius);

        //dynamic Background Round Color
        GradientDrawable gd = new GradientDrawable();
        // The same radius is used for the background and for the cover's clip, so their corners
        // line up.
        gd.setCornerRadius(radius);
        gd.setColor(progressBackground);
        bottomImage.setImageDrawable(gd);

        // Widths are 0 until layout, so the first real setProgress waits for the global layout
        // pass.
        coverImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // removeOnGlobalLayoutListener exists only from API 16, hence the JELLY_BEAN target.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes it run once, before the current progress is
                // applied.
                coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setProgress(progress);
            }
        });
    }

}
