/*
 * Plays a one-shot overlay effect. An image, decoded as a GIF when possible, is added as a square
 * in the centre of flyParent, grows to three times its size, then shrinks to nothing while flying
 * to the centre of the remote renderer, and is finally removed. Both views' positions and sizes
 * are read once, at call time, so flyParent and svrRemote should already be laid out.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yswebrtc.SurfaceViewRenderer;

import java.io.File;
import java.io.IOException;

import app.common.ui.DefaultDisplayOptions;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GifFlyAnimator {

    public static void playGifAnimation(final Activity activity, SurfaceViewRenderer svrRemote, String imgUrl, final RelativeLayout flyParent, final int screenWidth, final int screenHeight) {
        final GifImageView flyImg = new GifImageView(activity);

        flyImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For a .gif URL whose file is returned by the disk cache, the file is decoded directly. A
        // missing file, an IOException or a non-gif URL falls back to displayImage.
        if (imgUrl.endsWith(".gif")) {
            File fileGif = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            try {
                if (fileGif != null) {
                    flyImg.setImageDrawable(new GifDrawable(fileGif));
                } else {
                    ImageLoader.getInstance().displayImage(imgUrl, flyImg, DefaultDisplayOptions.noPlaceholderOptions());
                }
            } catch (IOException e) {
                ImageLoader.getInstance().displayImage(imgUrl, flyImg, DefaultDisplayOptions.noPlaceholderOptions());
            }
        } else {
            ImageLoader.getInstance().displayImage(imgUrl, flyImg, DefaultDisplayOptions.noPlaceholderOptions());
        }

        // The side is a quarter of the screen height, using integer division; a 1920 px screen
        // gives a 480 px square.
        final int sizeGift = screenHeight / 4;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeGift, sizeGift);
        // The view starts at the parent's centre, so the translations below are offsets from that
        // centre.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.height = sizeGift;
        params.width = sizeGift;
        flyImg.setLayoutParams(params);
        flyImg.bringToFront();
        flyParent.addView(flyImg);

        int[] remoteLocation = new int[2];
        svrRemote.getLocationInWindow(remoteLocation);
        int[] parentLocation = new int[2];
        flyParent.getLocationInWindow(parentLocation);

        //get final position left and top
        float finalLeft = remoteLocation[0] - screenWidth / 2 + svrRemote.getWidth() / 2;
        // Each offset moves the image's centre from the parent's centre to the renderer's centre,
        // assuming flyParent spans the screen width and reaches the screen bottom. Example:
        // renderer at y 400 with height 300, parent top 200 and screenHeight 1920 give 200 - 860 +
        // 150 = -510, which is 510 px up. The int terms are divided before they become float.
        float finalTop = remoteLocation[1] - parentLocation[1] - (screenHeight - parentLocation[1]) / 2 + svrRemote.getHeight() / 2;

        final ObjectAnimator growX = ObjectAnimator.ofFloat(flyImg, "scaleX", 1f, 3f);
        final ObjectAnimator growY = ObjectAnimator.ofFloat(flyImg, "scaleY", 1f, 3f);
        // Shrinking starts at 3, where the grow stage ends, so the size does not jump between the
        // two stages.
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(flyImg, "scaleX", 3f, 0);
        final ObjectAnimator shrinkY = ObjectAnimator.ofFloat(flyImg, "scaleY", 3f, 0);
        final ObjectAnimator moveX = ObjectAnimator.ofFloat(flyImg, "translationX", 0, finalLeft);
        final ObjectAnimator moveY = ObjectAnimator.ofFloat(flyImg, "translationY", 0, finalTop);

        final AnimatorSet growSet = new AnimatorSet();
        growSet.play(growX).with(growY);
        growSet.setDuration(800);

        AnimatorSet flySet = new AnimatorSet();
        flySet.playTogether(shrinkX, shrinkY, moveX,moveY);
        flySet.setDuration(1600);

        AnimatorSet set = new AnimatorSet();
        // Growing runs for 800 ms; shrinking and moving then run together for 1600 ms, 2400 ms in
        // all.
        set.play(growSet).before(flySet);
        set.start();

        // The overlay is hidden and removed when the sequence ends. Android also calls
        // onAnimationEnd after a cancel, so the overlay is removed then as well.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flyImg.clearAnimation();
                flyImg.setVisibility(View.GONE);
                flyParent.removeView(flyImg);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }
}
