// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/** A push message as the push service hands it to the app. */
public class UMessage {

    public String display_type;
    public String custom;
    public String activity;
    public Map<String, String> extra = new HashMap<>();
}
