/*
 * Advances a progress view by one percent per tick on the main looper, each tick lasting a
 * hundredth of the total time, until it reaches 100 or is cancelled. startCountdown cancels any
 * running chain before it starts a new one, so at most one step runnable is ever queued.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import progress.ProgressView;

/**
 * Moves a progress view from a given percentage to 100 over the class time: one step of 1 % every
 * hundredth of the total time, on the main thread, until cancelled.
 */
public class ProgressCountdown {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressView progressView;
    private long stepMs;
    private int progress;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            progress++;
            progressView.setProgress(Math.min(progress, 100));
            if (progress < 100) {
                handler.postDelayed(this, stepMs);
            }
        }
    };

    public ProgressCountdown(Context context, ProgressView progressView) {
        this.progressView = progressView;
    }

    /**
     * Starts (or restarts) from the given percentage.
     *
     * @param totalMs the whole class time, of which each percent is a hundredth
     */
    public void startCountdown(int progress, long totalMs) {
        cancelCountdown();
        this.progress = progress;
        // At least 1 ms, so a tiny total cannot spin; e.g. totalMs 60000 gives 600 ms per step,
        // and starting at 40 reaches 100 after 60 steps, or 36 s.
        this.stepMs = Math.max(1L, totalMs / 100L);
        progressView.setMax(100);
        progressView.setProgress(Math.min(progress, 100));
        if (progress < 100) {
            handler.postDelayed(step, stepMs);
        }
    }

    /**
     * Stops the steps; the view keeps its progress.
     */
    public void cancelCountdown() {
        handler.removeCallbacks(step);
    }
}
