/*
 * Boots the app with StartApp, navigates through the Router, and then checks the results on
 * Robolectric's shadows instead of any rendering: the WebView's last loaded URL, its JavaScript
 * interface and reload count, the latest toast, and the intents an activity started. Bridge calls
 * invoke JsTools and the chrome client's onJsPrompt directly, as the page's script would. Work
 * that these calls post to the main thread runs only when a test idles the main looper, so each
 * toast or finish check comes after such an idle.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welvinor.module_common.R;
import com.welvinor.module_common.activity.WebActivity;
import com.welvinor.module_common.tools.JsTools;
import com.welvinor.module_main.activity.MainActivity;
import com.welvinor.module_user.activity.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.common.ui.SessionManager;
import app.common.ui.WebViewHelper;
import app.common.url.WebUrls;
import app.config6.AppConstants;
import app.listener.LifecycleListener;
import module.book.BookFragment;
import router.Router;

/**
 * The web page screen from the app's start: loading a URL, the pretreatment service's error page,
 * the page's bridges (JsTools and prompt calls), the degrade service and the interceptors; the
 * books tab's page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Before
    public void clean() throws Exception {
        StartApp.freshStatics();
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
        // ARouter's destroy() only does its work while debug mode is on, and otherwise just logs
        // an error, so debug is opened right before it.
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    @Test
    public void webPageBridgeAndRouting() throws Exception {
        Activity main = StartApp.start();

        // a page of the app opens with its title and is loaded into the WebView with JsTools attached
        String about = AppConstants.appBaseUrl + "/about";
        // The url extra becomes the WebView's first load and the title extra the header text, as
        // the two assertions after next() check.
        Router.getInstance().build("/common/web/activity").withString("url", about).withString("title", "About")
                .navigation(main);
        WebActivity web = SignInTest.next(main, WebActivity.class);
        assertEquals(about, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("About", ((android.widget.TextView) web.findViewById(R.id.header_layout_title)).getText().toString());
        // Fails if nothing, or an object of another type, is registered under
        // WebViewHelper.JS_INTERFACE_NAME, which is the name the page's script reaches the bridge
        // by.
        assertTrue(shadowOf(web.webView).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME) instanceof JsTools);
        JsTools js = (JsTools) shadowOf(web.webView).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME);

        // a page's toast
        js.showToastInfo("Saved from the page");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved from the page", ShadowToast.getTextOfLatestToast());

        // prompt bridge: isInstallEzcast, and getAccessToken while signed out answers null
        assertEquals("false", prompt(web, "{\"type\":\"JSbridge\",\"function\":\"isInstallEzcast\"}"));
        // A signed-out getAccessToken completes the prompt with a null string. This differs from
        // the "unanswered" marker that prompt() keeps when the result is never completed.
        assertNull(prompt(web, "{\"type\":\"JSbridge\",\"function\":\"getAccessToken\"}"));

        // an in-app link from the page opens a new web screen
        String term = AppConstants.termsUrl;
        // True means the client handled the link itself, starting a new WebActivity for it,
        // instead of letting this WebView navigate.
        assertTrue(web.webClient.shouldOverrideUrlLoading(web.webView, term));
        WebActivity terms = SignInTest.next(web, WebActivity.class);
        assertEquals(term, shadowOf(terms.webView).getLastLoadedUrl());

        // openActivity routes a URI from the page; the pretreatment service turns a bad url into the error page
        JsTools termsJs = (JsTools) shadowOf(terms.webView).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME);
        // The URI's path is the web route used above, with a url query that is not a link, so the
        // new screen loads the bundled connection_refused page instead.
        termsJs.openActivity("hydrus://app/common/web/activity?url=not-a-link");
        WebActivity error = SignInTest.next(terms, WebActivity.class);
        assertEquals("file:///android_asset/html_error/connection_refused.html", shadowOf(error.webView).getLastLoadedUrl());

        // closeWeb finishes the top web screen
        JsTools errorJs = (JsTools) shadowOf(error.webView).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME);
        errorJs.async("{\"function\":\"closeWeb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.isFinishing());

        // a path no class carries: the degrade service's toast
        Router.getInstance().build("/nowhere/activity").navigation(main);
        // Polled with await until the latest toast equals the degrade prompt, rather than checked
        // once right after navigation returns.
        await(() -> web.getString(R.string.common_arouter_degrade_service_lost_prompt)
                .equals(ShadowToast.getTextOfLatestToast()));

        // a login-only route while signed out goes to sign-in
        Router.getInstance().build("/user/my/profile/activity").navigation(main);
        // The login-only route does not open while signed out; SignInActivity must be started from
        // main instead.
        awaitStarted(main, SignInActivity.class);

        // the class room cannot be opened directly: nothing starts, the next route still does
        Router.getInstance().build("/room/class_room/activity").navigation(main);
        Router.getInstance().build("/common/web/activity").withString("url", about).navigation(main);
        android.content.Intent nextStart = awaitStarted(main, WebActivity.class);
        assertEquals(about, nextStart.getStringExtra("url"));
        // Gives any delayed start from the class-room route a second to surface before the
        // remaining intents are drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Empties main's queue of started intents: none may name a class containing ClassRoom, and
        // an intent without a component passes.
        for (android.content.Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().contains("ClassRoom"));
        }
    }

    /** The fourth tab: the books page with JsTools, pull to refresh, a load error's view and reload. */
    @Test
    public void booksTab() throws Exception {
        MainActivity main = (MainActivity) StartApp.start();
        // navigation_4 is the fourth tab, whose fragment is kept at index 3 of tabFragments.
        main.findViewById(R.id.navigation_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final BookFragment books = (BookFragment) main.tabFragments.get(3);
        assertEquals(WebUrls.bookUrl, shadowOf(books.webView).getLastLoadedUrl());
        assertTrue(shadowOf(books.webView).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME) instanceof JsTools);

        // Blanking the page first means only the refresh below can bring bookUrl back as the last
        // loaded URL.
        books.webView.loadUrl("about:blank");
        // The refresh listener sits in SmartRefreshLayout's private field named listener. It is
        // read by reflection and its onStart is called directly, so renaming that field breaks
        // this test.
        Field listener = SmartRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((LifecycleListener) listener.get(books.refreshLayout)).onStart(books.refreshLayout);
        assertEquals(WebUrls.bookUrl, shadowOf(books.webView).getLastLoadedUrl());

        // the page fails to load: the error view, whose button reloads
        WebResourceRequest page = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(WebUrls.bookUrl); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The shadow hands back the WebViewClient that the fragment set, so this runs the
        // fragment's own error handling for a connection error on the page.
        shadowOf(books.webView).getWebViewClient().onReceivedError(books.webView, page, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        assertEquals(View.VISIBLE, books.errorLayout.getVisibility());
        books.errorLayout.findViewById(R.id.btn_reload_shop).performClick();
        assertEquals(View.GONE, books.errorLayout.getVisibility());
        // The reload button must cause exactly one WebView.reload() call.
        assertEquals(1, shadowOf(books.webView).getReloadInvocations());
    }

    /** What the page's prompt(message) returns, as the WebView would ask the chrome client. */
    private static String prompt(WebActivity web, String message) throws Exception {
        // A one-element array lets the anonymous receiver hand its answer out. It keeps
        // "unanswered" when the client neither confirms nor cancels the result.
        final String[] answer = {"unanswered"};
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answer[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // onJsPrompt must return true, meaning the client handled the prompt. The answer is read
        // right after, so it only counts if the client completed the result before returning.
        assertTrue(web.chromeClient.onJsPrompt(web.webView, web.url, message, "", result));
        return answer[0];
    }
}
