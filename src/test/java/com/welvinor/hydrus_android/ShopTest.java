/*
 * Starts the app under Robolectric and works the shop through its WebView page, the JsTools
 * bridge, routed services and the order and coupon screens. Each check is compared with what the
 * backend server holds, read over HTTP with the signed-in user's token. Statics are reset before
 * and after each test and ARouter is destroyed afterwards. tap advances the main looper a second
 * before each click to pass the double-tap guard, and later work is waited for with
 * SignInTest.await. Payments collects OrderPayRefreshEvent posts so the test can see an order
 * reported as paid.
 */
package com.welvinor.hydrus_android;

import static com.welvinor.hydrus_android.SignInTest.await;
import static com.welvinor.hydrus_android.SignInTest.awaitStarted;
import static com.welvinor.hydrus_android.SignInTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welvinor.module_common.activity.WebActivity;
import com.welvinor.module_common.route.service.interfaces.HandlerMessageService;
import com.welvinor.module_common.route.service.interfaces.ShopPreloadWebService;
import com.welvinor.module_common.route.service.interfaces.UserInfoService;
import com.welvinor.module_common.tools.JsTools;
import com.welvinor.module_shop.R;
import com.welvinor.module_shop.activity.MyCouponActivity;
import com.welvinor.module_shop.activity.MyOrderActivity;
import com.welvinor.module_user.activity.MyPhoneBindActivity;
import com.welvinor.module_user.activity.SignInActivity;
import com.welvinor.module_user.activity.VerificationCodeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.ui.SessionManager;
import app.common.ui.WebViewHelper;
import app.listener.LifecycleListener;
import app.shop.coupon.CouponDialog;
import app.shop.coupon.PaymentMethodDialog;
import backend.BackendServer;
import router.Router;
import shop.common.ShopUrls;
import shop.coupon.ShopFragment;
import shop.event.OrderPayRefreshEvent;

/**
 * The shop from the app's start against the backend stand-in: the shop tab's page, the order and
 * coupon lists with their tabs, paying an order and picking a coupon through the page's JsTools.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static final String PHONE = "13800001111";

    @Before
    public void signedOut() throws Exception {
        StartApp.freshStatics();
    }

    @After
    public void reset() throws Exception {
        StartApp.freshStatics();
        ARouter.openDebug();
        ARouter.getInstance().destroy();
    }


    @Test
    public void shopTabPayAnOrderAndPickACoupon() throws Exception {
        // Starts signed out: the shop page and its services are checked before signIn, while the
        // order and coupon queries come after it because they send the session's token.
        Activity main = StartApp.start();

        // the shop tab is the first tab: its page is loaded with JsTools on the bridge
        final WebView web = (WebView) main.findViewById(R.id.web_shop);
        assertNotNull(web);
        assertEquals(ShopUrls.SHOP_URL, shadowOf(web).getLastLoadedUrl());
        // The bridge object is read back from the WebView under WebViewHelper's interface name.
        // Calls made through it drive the payment and coupon steps below.
        JsTools js = (JsTools) shadowOf(web).getJavascriptInterface(WebViewHelper.JS_INTERFACE_NAME);
        assertNotNull(js);

        // pull to refresh reloads the page, and so does the shop message service
        web.loadUrl("about:blank");
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.srl_view_shop);
        // SmartRefreshLayout's private "listener" field is read by reflection and its onStart is
        // called, which stands for a pull-to-refresh without a touch gesture.
        Field listener = SmartRefreshLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((LifecycleListener) listener.get(refresh)).onStart(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopUrls.SHOP_URL, shadowOf(web).getLastLoadedUrl());
        web.loadUrl("about:blank");
        // The shop message service is found by its route path. Its fragment must be the
        // ShopFragment, and sendMessage(1) must return true and reload the page.
        HandlerMessageService shopService = (HandlerMessageService) Router.getInstance().build("/shop/fragment/service").navigation(main);
        assertTrue(shopService.getFragment() instanceof ShopFragment);
        assertTrue(shopService.sendMessage(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopUrls.SHOP_URL, shadowOf(web).getLastLoadedUrl());

        // the splash's preload service makes a WebView that loads the shop page, and releases it
        ShopPreloadWebService preload = (ShopPreloadWebService) Router.getInstance().build("/shop/preload/web/service").navigation(main);
        WebView preloaded = preload.preloadWebView(main);
        assertEquals(ShopUrls.SHOP_URL, shadowOf(preloaded).getLastLoadedUrl());
        preload.releaseWebView(preloaded);
        assertTrue(shadowOf(preloaded).wasDestroyCalled());

        signIn(main);
        JsonObject unpaid = orderWithStatus(1);
        final long orderId = unpaid.get("id").getAsLong();

        // the page asks to pay an unpaid order: the dialog shows its amount
        js.async("{\"function\":\"orderPay\",\"args\":{\"order_id\":" + orderId + "}}");
        // The amount is the order's total with two decimals, for example a total of 12.5 gives
        // "Amount due: 12.50". The next await then waits until the Alipay button's tag is Boolean
        // true before any tap.
        await(() -> PaymentMethodDialog.instance != null && PaymentMethodDialog.instance.priceText != null
                && PaymentMethodDialog.instance.priceText.getText().toString().equals(
                String.format("Amount due: %.2f", unpaid.get("total").getAsFloat())));
        final PaymentMethodDialog dialog = PaymentMethodDialog.instance;
        await(() -> (Boolean) dialog.alipayButton.getTag());

        // WeChat is not installed here: the app says so and asks the server for nothing
        tap(dialog.wechatButton);
        assertEquals(main.getString(R.string.common_wechat_none_client_prompt), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.wechatButton.isEnabled());
        assertEquals(0, payments(orderId).size());

        // Alipay: the server gives the order string, nobody approves it, the order stays unpaid
        tap(dialog.alipayButton);
        await(() -> main.getString(R.string.shop_dialog_order_pay_btn_cancel).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> dialog.alipayButton.isEnabled());
        assertEquals(1, payments(orderId).size());
        assertEquals("alipay", payments(orderId).get(0).getAsJsonObject().get("provider").getAsString());
        assertEquals(1, order(orderId).get("status").getAsInt());
        assertTrue(dialog.isAdded());

        // a failed Alipay answer shows the error and the dialog stays
        PayTask.answerNext("4000", "Order payment failed");
        tap(dialog.alipayButton);
        await(() -> main.getString(R.string.shop_dialog_order_pay_btn_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, payments(orderId).size());
        assertEquals(1, order(orderId).get("status").getAsInt());
        tap(dialog.closeIcon);
        await(() -> PaymentMethodDialog.instance == null);

        // an order that is already paid closes the dialog by itself
        long shippedId = orderWithStatus(2).get("id").getAsLong();
        Payments finished = new Payments();
        EventBus.getDefault().register(finished);
        js.async("{\"function\":\"orderPay\",\"args\":{\"order_id\":" + shippedId + "}}");
        await(() -> finished.orderIds.contains(shippedId));
        EventBus.getDefault().unregister(finished);
        await(() -> PaymentMethodDialog.instance == null
                && ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PaymentMethodDialogFragment") == null);
        assertEquals(0, payments(shippedId).size());

        // the coupon picker lists the usable coupons for the page's items and hands one back
        js.async("{\"function\":\"couponPicker\",\"args\":{\"item_model_ids\":\"11\"},\"callback\":\"useCoupon\"}");
        await(() -> CouponDialog.instance != null && CouponDialog.instance.recyclerView != null
                && CouponDialog.instance.recyclerView.getChildCount() == 2);
        final CouponDialog picker = CouponDialog.instance;
        RecyclerView couponRows = picker.recyclerView;
        assertNotNull(row(couponRows, "Picture book coupon"));
        assertNotNull(row(couponRows, "Welcome coupon"));
        assertNull(row(couponRows, "Drawing coupon"));
        assertEquals(View.GONE, picker.promptView.getVisibility());
        // The chosen coupon's id comes from the server, and tapping the row's btn_go must load
        // javascript:useCoupon(id) into the page and close the picker.
        long chosen = coupon("Welcome coupon", 1).get("id").getAsLong();
        tap(row(couponRows, "Welcome coupon").findViewById(R.id.btn_go));
        await(() -> ("javascript:useCoupon(" + chosen + ")").equals(shadowOf(web).getLastLoadedUrl()));
        await(() -> CouponDialog.instance == null);
    }

    @Test
    public void myOrdersAndMyCouponsByTab() throws Exception {
        Activity main = StartApp.start();
        signIn(main);

        // the unpaid tab first (extra index 1) loads by itself, then each tab lists its own orders
        Router.getInstance().build("/shop/my/order/activity").withInt("index", 1).navigation(main);
        final MyOrderActivity orders = SignInTest.next(main, MyOrderActivity.class);
        assertEquals(1, orders.mViewPager.getCurrentItem());
        // Expected order counts and row status texts, indexed by tab. The loop visits tabs 1, 2, 3
        // and then 0. For example, step 3 gives tab (1 + 3) % 4 = 0, which must show 7 orders and
        // has no single status to check.
        int[] counts = {7, 2, 1, 1};
        String[] statuses = {null, "Unpaid", "Unshipped", "Unreceived"};
        for (int step = 0; step < 4; step++) {
            int tab = (1 + step) % 4;
            orders.mViewPager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView rows = (RecyclerView) orders.mFragments.get(tab).getView().findViewById(R.id.rv_view);
            final int count = counts[tab];
            // Waits for both the adapter's item count and laid-out children, since the rows are
            // only searched after they are shown.
            await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() > 0);
            if (statuses[tab] != null) {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    assertEquals(statuses[tab], text(rows.getChildAt(i), R.id.tv_status_left));
                }
            }
        }
        // a tap opens the order's page
        RecyclerView unreceived = (RecyclerView) orders.mFragments.get(3).getView().findViewById(R.id.rv_view);
        // The first status-3 order from the server is expected to be the first row on the
        // unreceived tab, and tapping it opens ORDER_DETAIL_URL with that id.
        long unreceivedId = orderWithStatus(3).get("id").getAsLong();
        tap(unreceived.getChildAt(0));
        Intent detail = awaitStarted(orders, WebActivity.class);
        assertEquals(String.format(ShopUrls.ORDER_DETAIL_URL, unreceivedId), detail.getStringExtra("url"));

        // my coupons: unused / used / invalid
        Router.getInstance().build("/shop/my/coupon/activity").navigation(main);
        final MyCouponActivity coupons = SignInTest.next(main, MyCouponActivity.class);
        // Titles expected on the unused, used and invalid tabs in turn. The row count must equal
        // each tab's number of titles.
        String[][] titles = {{"Picture book coupon", "Welcome coupon", "Drawing coupon"}, {"Song coupon"}, {"Summer coupon"}};
        for (int tab = 0; tab < 3; tab++) {
            coupons.mViewPager.setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            final RecyclerView rows = (RecyclerView) coupons.mFragments.get(tab).getView().findViewById(R.id.rv_list);
            final int count = titles[tab].length;
            await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count && rows.getChildCount() > 0);
            for (String title : titles[tab]) {
                assertNotNull(title, row(rows, title));
            }
        }
        assertEquals("Validity: 2026.12.01-2027.06.30", text(rowIn(coupons, 0, "Drawing coupon"), R.id.tv_deadline));
        assertEquals("Validity: No expiry date", text(rowIn(coupons, 0, "Welcome coupon"), R.id.tv_deadline));
        // The loop ended on the invalid tab, so the view returns to tab 0 before the Drawing
        // coupon row there is tapped. Its page is COUPON_DETAIL_URL formatted with 303.
        coupons.mViewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        tap(rowIn(coupons, 0, "Drawing coupon"));
        Intent page = awaitStarted(coupons, WebActivity.class);
        assertEquals(String.format(ShopUrls.COUPON_DETAIL_URL, 303), page.getStringExtra("url"));
    }

    /** EventBus calls its subscribers reflectively, so the class must be public. */
    public static class Payments {
        /**
         * The event may be delivered on the thread that posts it while await reads the list on the
         * test thread, so the list tolerates both at once.
         */
        final List<Long> orderIds = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onPaid(OrderPayRefreshEvent event) {
            orderIds.add(event.getOrderId());
        }
    }

    private static View rowIn(MyCouponActivity coupons, int tab, String title) {
        return row((RecyclerView) coupons.mFragments.get(tab).getView().findViewById(R.id.rv_list), title);
    }

    private static void signIn(Activity main) throws Exception {
        SignInTest.signIn(main, PHONE);
    }

    /** A finger tap after the app's double-tap guard has passed. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown row whose title is this text, or null. */
    private static View row(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            TextView titleView = (TextView) child.findViewById(R.id.tv_title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** The first of the user's orders with this status, as the server has it. */
    private static JsonObject orderWithStatus(int status) throws Exception {
        JsonArray found = get("/orders?page=1&status=" + status).getAsJsonArray("data");
        return found.get(0).getAsJsonObject();
    }

    private static JsonObject order(long id) throws Exception {
        return get("/orders/" + id).getAsJsonObject("data");
    }

    /** The user's coupon of this title and status on the server. */
    private static JsonObject coupon(String title, int status) throws Exception {
        for (JsonElement coupon : get("/user/coupons?page=1&status=" + status).getAsJsonArray("data")) {
            if (coupon.getAsJsonObject().getAsJsonObject("coupon").getAsJsonObject("data").get("name").getAsString().equals(title)) {
                return coupon.getAsJsonObject();
            }
        }
        throw new AssertionError("no coupon " + title);
    }

    /** The payments the server was asked for this order (the stand-in lists them in the order). */
    private static JsonArray payments(long orderId) throws Exception {
        JsonObject order = order(orderId);
        return order.has("payments") ? order.getAsJsonArray("payments") : new JsonArray();
    }

    /**
     * Unlike feedback(), it does not check the status code: HttpURLConnection's getInputStream
     * throws on an error response. The loop reads until read returns -1, then parses the whole
     * body as a single JSON object.
     */
    private static JsonObject get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendServer.start() + path).openConnection();
        http.setRequestProperty("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        try (InputStream in = http.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new JsonParser().parse(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
