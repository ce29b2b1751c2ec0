/*
 * Controls how a WebView reacts to load errors and link clicks. A load error either reveals a
 * caller-supplied error view or replaces the page with a bundled error page, chosen by whether the
 * connection was refused. shouldOverrideUrlLoading sorts link clicks. Invalid links go to an error
 * page. http and https links either open a new web activity through the router or stay in the
 * current WebView, depending on whether the pages belong to the app's host. Other schemes and APK
 * links raise a confirmation dialog before handing off to another app, and the shared dialog field
 * keeps it to one prompt at a time.
 */
package app.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvinor.module_common.R;
import com.welvinor.module_common.activity.BaseWebActivity;

import app.config6.AppConstants;
import app.dialog.AppAlertDialog;
import app.util.LinkValidator;
import app.util.Logger;

public class CustomWebViewClient extends WebViewClient {

    public Context context;
    /**
     * Used only in substring checks against page URLs and hosts, so any URL containing this text
     * counts as inside the app.
     */
    public String host = AppConstants.appBaseUrl;
    /**
     * Non-null while the external-app prompt exists; its dismiss listener resets it to null.
     */
    public AppAlertDialog dialog;
    /**
     * Optional. When present, errors make it visible and the WebView is not sent to an error page.
     */
    public View errorView;

    public CustomWebViewClient(Context context, WebView webView) {
        this(context, webView, null);
    }

    public CustomWebViewClient(Context context, WebView webView, View errorView) {
        this.context = context;
        this.errorView = errorView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Logger.debugTagged("getWebChromeClient:onPageFinished","url = "  + url);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Logger.debugTagged("getWebChromeClient:onPageStarted","url = "  + url);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.debugTagged("getWebChromeClient:old:onReceivedError", "errorCode:" + errorCode + ",description:" + description + ",failingUrl:" + failingUrl);
        // From API 23 the newer overload handles errors, and its super call can forward main-frame
        // errors here. Returning keeps them from being handled twice.
        if(Build.VERSION.SDK_INT>=23)return;
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            if (errorCode == WebViewClient.ERROR_CONNECT) {
                view.loadUrl("file:///android_asset/html_error/connection_refused.html");
            } else {
                view.loadUrl("file:///android_asset/html_error/network_warning.html");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger.debugTagged("getWebChromeClient:new:onReceivedError", "errorCode:" + error.getErrorCode() + ",description:" + error.getDescription() + ",isForMainFrame:" + request.isForMainFrame() + ",failingUrl:" + request.getUrl());
        // Only main-frame failures are shown; errors for subresources such as images or scripts
        // leave the page as it is.
        if (request.isForMainFrame()) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                if (error.getErrorCode() == WebViewClient.ERROR_CONNECT) {
                    view.loadUrl("file:///android_asset/html_error/connection_refused.html");
                } else {
                    view.loadUrl("file:///android_asset/html_error/network_warning.html");
                }
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Returning true stops the WebView from loading the URL itself; false lets it load in place.
     * Any exception escaping the checks falls through to the final false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debugTagged("getWebChromeClient:shouldOverrideUrlLoading","url = "  + url);
        try {
            // Invalid links are replaced with the connection-refused page unless web debug mode is
            // on.
            if (LinkValidator.isInvalidUrl(url) && !AppPreferences.getInstance().isWebDebugMode()) {
                view.loadUrl("file:///android_asset/html_error/connection_refused.html");
                return true;
            }

            // While the external-app prompt is open, further clicks are swallowed.
            if (dialog != null && dialog.isShowing()) {
                return true;
            }

            boolean isApk = false;
            // A path ending in .apk or .apk? counts as a download. If parsing throws, for example
            // because the path is null, the same suffix test runs on the whole URL string.
            try {
                if (Uri.parse(url).getPath().endsWith(".apk")) {
                    isApk = true;
                } else if (Uri.parse(url).getPath().endsWith(".apk?")) {
                    isApk = true;
                }
            } catch (Exception e) {
                if (url.endsWith(".apk")) {
                    isApk = true;
                } else if (url.endsWith(".apk?")) {
                    isApk = true;
                }
            }

            // http or https
            if (URLUtil.isNetworkUrl(url) && !isApk) {

                // True when the current page's host is a substring of host; if the current page
                // has no host, true when its whole URL contains host. False while the WebView has
                // no URL yet.
                final boolean isInUrl = view.getUrl() != null ? Uri.parse(view.getUrl()).getHost() == null ? view.getUrl().contains(host) : host.contains(Uri.parse(view.getUrl()).getHost()) : false;
                // Applies the same test to the target link's host. When the target has no host, it
                // falls back to checking the current page's URL, not the target's.
                final boolean isInUrlNew = view.getUrl() != null ? Uri.parse(url).getHost() == null ? view.getUrl().contains(host) : host.contains(Uri.parse(url).getHost()) : false;

                // 在网页Activity中，当前页面和目标页面都不属于应用域名时交给当前WebView加载，其余情况打开新的网页Activity
                if (!(context instanceof BaseWebActivity) || isInUrl || isInUrlNew) {
                    boolean isProgressBar = false;

                    // The flag stays false only when both URLs contain host, or when the WebView
                    // has no URL. For example, a current page outside the app and a target inside
                    // it gives true.
                    if (view.getUrl() != null && ((view.getUrl().contains(host) && !url.contains(host))  // 进入应用外的页面时显示进度条
                            || (!view.getUrl().contains(host) && !url.contains(host))    // 应用外页面之间跳转时，也显示进度条
                            || (!view.getUrl().contains(host) && url.contains(host))    // 在外部页面，点击回到应用内页面时，也显示进度条
                    )) {
                        isProgressBar = true;
                    }

                    // The link opens in a new web activity rather than in this WebView.
                    router.Router.getInstance().build("/common/web/activity")
                            .withString("url", url)
                            .withBoolean("isProgressBar",isProgressBar)
                            .navigation(context);
                } else {
                    // This is already a web activity and both pages are outside the app, so the
                    // current WebView loads the link.
                    return false;
                }
            } else {
                try {
                    Uri uri = Uri.parse(url);
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // If no installed app can handle the URL, nothing is shown, but the method
                    // still returns true and the link is dropped.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {

                        // Only one prompt at a time; a click while the dialog exists does nothing.
                        if (dialog == null) {
                            AppAlertDialog.Builder builder = new AppAlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.common_alert_dialog_skip_browser_prompt_title))
                                    .setMessage(context.getString(R.string.common_alert_dialog_skip_browser_prompt_content))
                                    .setPositiveButton(context.getString(R.string.common_alert_dialog_skip_browser_prompt_cancel), new DialogInterface.OnClickListener() {
                                        // This button only closes the dialog.
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNegativeButton(context.getString(R.string.common_alert_dialog_skip_browser_prompt_skip), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The external app starts only from this button.
                                            context.startActivity(intent);
                                        }
                                    });

                            dialog = builder.create();

                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Qualified with the outer class because the parameter named
                                    // dialog shadows the field. Clearing it lets the next link
                                    // prompt again.
                                    CustomWebViewClient.this.dialog = null;
                                }
                            });

                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
