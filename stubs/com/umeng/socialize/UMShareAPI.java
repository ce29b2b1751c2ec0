// Stand-in for com.umeng.socialize (Umeng share SDK): not served on Maven Central.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Share SDK entry point. No share platform is linked in, so no activity result belongs to it and
 * onActivityResult ignores every result.
 */
public class UMShareAPI {

    private static volatile UMShareAPI instance;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) {
                    instance = new UMShareAPI();
                }
            }
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
