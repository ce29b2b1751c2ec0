/*
 * Holds the three values of an activity result (request code, result code and the returned Intent)
 * as a mutable carrier. The fields are public, so the setters and getters are only one way to
 * reach them.
 */
package app.events;

import android.content.Intent;

public class ActivityResult {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
