// Stand-in for the Umeng SDK (served, but its bytecode fails verification under Robolectric and its push part needs native code and services).
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String s, String s1);
}
