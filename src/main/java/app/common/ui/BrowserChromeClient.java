/*
 * Connects a WebView's chrome events to the app: prompt() calls go to JsBridgeHandler first, and
 * file inputs open the system chooser through the host activity. The activity must pass its
 * onActivityResult on to handleActivityResult, which completes the single pending file callback.
 */
package app.common.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util.Logger;
import app.webbridge.JsBridgeHandler;

/**
 * Chrome client of the app's WebViews: answers the page's prompt() bridge calls and its file
 * inputs.
 */
public class BrowserChromeClient extends WebChromeClient {
    /** Request code of the file chooser started for a page's file input. */
    public static final int REQUEST_FILE_CHOOSER = 0x2f1;

    public Activity activity;
    public WebView webView;
    private ValueCallback<Uri[]> filePathCallback;

    public BrowserChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * A prompt() whose message is a bridge message is answered by JsBridgeHandler; any other prompt
     * gets the default dialog.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // Any exception thrown while handling, not only a parse failure, sends the prompt to
            // the default dialog below.
            JsBridgeHandler.handleJsPrompt(activity, message, result);
            return true;
        } catch (Exception e) {
            Logger.debugTagged("BrowserChromeClient", "not a bridge prompt: " + message);
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // An earlier chooser that is still pending is answered with null first, so every callback
        // the WebView hands over gets exactly one reply.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            filePathCallback = null;
            // Returning false tells the WebView that no chooser was shown, so it ends the request
            // itself.
            return false;
        }
        return true;
    }

    /**
     * Hands the chosen files (or none) to the page whose file input started the chooser.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled or empty result, which the page sees as no files
        // chosen.
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
