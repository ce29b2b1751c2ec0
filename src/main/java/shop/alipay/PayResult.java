/*
 * Holds the raw payment map. parse copies its three entries into fields, and the getters return
 * null until parse has run.
 */
package shop.alipay;

import java.util.Map;

/**
 * Reads the map returned by the Alipay SDK's PayTask.payV2 (keys resultStatus, result, memo).
 */
public class PayResult {

    private final Map<String, String> rawResult;
    /**
     * These fields stay null until parse runs; after parse they are never null.
     */
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    /**
     * Reads the three values; a missing map or key leaves the value empty.
     */
    public void parse() {
        resultStatus = "";
        result = "";
        memo = "";
        if (rawResult == null) {
            return;
        }
        // A key present with a null value keeps the empty default.
        if (rawResult.get("resultStatus") != null) {
            resultStatus = rawResult.get("resultStatus");
        }
        if (rawResult.get("result") != null) {
            result = rawResult.get("result");
        }
        if (rawResult.get("memo") != null) {
            memo = rawResult.get("memo");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
