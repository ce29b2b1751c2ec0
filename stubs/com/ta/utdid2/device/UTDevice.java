// Stand-in for com.ta.utdid2 (Alibaba UTDID device id): not served on Maven Central.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Per-install device id: a random UUID (32 hex chars) made on first use and kept in
 * SharedPreferences, so it is stable until the app's data is cleared.
 */
public class UTDevice {

    private static final String PREFS = "utdid2_stub";
    private static final String KEY = "utdid";

    public static synchronized String getUtdid(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
