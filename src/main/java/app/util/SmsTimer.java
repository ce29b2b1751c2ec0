/*
 * Adapts CountDownTimer to a pluggable listener: the framework calls onTick at each interval and
 * onFinish at the end, and both calls are forwarded whenever a listener is set.
 */
package app.util;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that reports its ticks and its end to a listener.
 */
public class SmsTimer extends CountDownTimer {

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Can be set or replaced at any time. While it is null, ticks and the finish are dropped, but
     * the countdown keeps running.
     */
    private TimerListener listener;

    public SmsTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
