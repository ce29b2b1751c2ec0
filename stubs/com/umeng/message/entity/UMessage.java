// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/** A push message as the push service hands it to the app. */
public class UMessage {

    public String display_type;
    public String custom;
    public String activity;
    /** What a tap on the notification does: go_app, go_url, go_activity or go_custom. */
    public String after_open;
    public String url;
    public Map<String, String> extra = new HashMap<>();
}
