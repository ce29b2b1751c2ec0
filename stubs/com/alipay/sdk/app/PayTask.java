// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): payV2 needs the Alipay app or its H5 pay page and blocks until they answer, which cannot happen here.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string. There is no Alipay app and no Alipay server here, so nobody can approve a
 * payment: payV2 answers 6001 (the user left the payment) for a signed order string, 4000 (order
 * failed) for an empty one. A test that plays the Alipay app sets the next answer with
 * answerNext.
 */
public class PayTask {

    private static String nextResultStatus;
    private static String nextMemo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the next payV2 call answer the given status and memo (as the Alipay app would), once.
     */
    public static synchronized void answerNext(String resultStatus, String memo) {
        nextResultStatus = resultStatus;
        nextMemo = memo;
    }

    /**
     * Returns the result map with the keys resultStatus, result and memo. Must not run on the main
     * thread, like the real SDK's call.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        String memo;
        synchronized (PayTask.class) {
            status = nextResultStatus;
            memo = nextMemo;
            nextResultStatus = null;
            nextMemo = null;
        }
        // Unlike the real SDK, which opens the Alipay app or H5 page, this stub checks nothing in
        // orderInfo and ignores showLoading. With no queued answer, any non-empty string gets
        // 6001.
        if (status == null) {
            if (TextUtils.isEmpty(orderInfo) || activity == null) {
                status = "4000";
                memo = "Order payment failed";
            } else {
                status = "6001";
                memo = "User cancelled";
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", memo == null ? "" : memo);
        return result;
    }
}
