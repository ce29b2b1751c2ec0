/*
 * Drives a send-code button through a 60-second cooldown, keeping the send time in AppPreferences
 * so a later instance can resume it. canSendSms measures the seconds since that time and either
 * allows sending or restarts the countdown from the elapsed point. startCountdown disables the
 * button and runs an SmsTimer whose ticks relabel it. The button's tag mirrors whether sending is
 * allowed, and a reset re-enables the button after 300 ms.
 */
package user.sms;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.welvinor.module_user.R;

import app.common.ui.AppPreferences;

import app.util.SmsTimer;

public class SmsCountdownButton {

    public Context context;
    public Button button;

    public SmsTimer countDownTimer;

    public SmsCountdownButton(Context context, final Button button) {
        this.context = context;
        this.button = button;
        // The tag starts true, meaning sending is allowed; the countdown sets it false.
        this.button.setTag(true);
    }

    /**
     * 开始读秒
     */
    public void startCountdown(long elapsedSeconds) {
        // Only a fresh send records the current time; a resumed countdown keeps the original
        // timestamp.
        if (elapsedSeconds == 0)
            AppPreferences.getInstance().setIdentifyingCode(System.currentTimeMillis());

        button.setEnabled(false);
        button.setTag(false);
        button.setTextColor(ContextCompat.getColor(context, R.color.theme_gray));
        if (countDownTimer != null) {
            // Passing false stops the old timer without scheduling a delayed reset that would
            // re-enable the button during the new count.
            cancelCountdown(false);
        }
        // One extra second is added and ticks show seconds minus 1, so the label starts near 60 -
        // elapsedSeconds. For example, elapsedSeconds 15 gives 46000 ms.
        countDownTimer = new SmsTimer((60 - elapsedSeconds) * 1000 + 1000, 1000);
        countDownTimer.setListener(new SmsTimer.TimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(context.getResources().getString(R.string.user_sign_btn_send_sms_param, millisUntilFinished / 1000 - 1));
            }

            @Override
            public void onFinish() {
                resetButtonState();
                // Clearing the stored time makes the next canSendSms call return true.
                AppPreferences.getInstance().setIdentifyingCode(0L);
            }
        });
        countDownTimer.start();
    }

    public boolean canSendSms() {
        long sentAt = AppPreferences.getInstance().getIdentifyingCode();
        long elapsedSeconds = 0;
        if (sentAt != 0) {
            // For example, a send 15,500 ms ago gives 15 seconds, which resumes the countdown from
            // 15.
            elapsedSeconds = (System.currentTimeMillis() - sentAt) / 1000;
        }
        // Zero covers both no stored time and a send under one second ago; 60 or more means the
        // cooldown has passed.
        if (elapsedSeconds == 0 || elapsedSeconds >= 60) {
            return true;
        } else {
            startCountdown(elapsedSeconds);
            return false;
        }
    }

    /**
     * 取消读秒
     */
    public void stopCountdown() {
        cancelCountdown(true);
    }

    /**
     * 取消读秒
     */
    public void cancelCountdown(boolean reset) {
        // The timer is read into a local before the field is cleared.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
            countDownTimer = null;
            if (reset)
                resetButtonState();
        }
    }

    private void resetButtonState() {
        // The label, colour and enabled state are restored 300 ms later on the button's message
        // queue.
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
                button.setTag(true);
                button.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                button.setText(context.getResources().getString(R.string.user_sign_btn_send_sms));
            }
        }, 300);
        // The field is cleared at once, before the delayed UI reset runs.
        countDownTimer = null;
    }
}
