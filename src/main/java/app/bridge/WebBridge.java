/*
 * Declares six void methods, five of them taking string arguments, and getValueByKey also takes an
 * int callback index.
 */
package app.bridge;

public interface WebBridge {

    void pubMsg(String msg);

    void delMsg(String channel);

    void sendMessage(String msg);

    void onPageFinished();

    void getValueByKey(String key, int callBackIndex);

    void saveValueByKey(String key, String value);
}
