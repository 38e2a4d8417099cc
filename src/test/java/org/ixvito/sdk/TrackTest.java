/*
 * Runs each event through Track against a local HTTP server with two paths, /main and /v1, one per
 * tracker. The server's handlers decode each hit's query into a map and queue it by path. Sending
 * happens on the trackers' background threads, so every check blocks on a queue. Each tracker
 * sends one hit at a time, so the order within a queue is submission order, but main and V1 hits
 * are not ordered against each other. JUnit creates a new instance per test, so the queues start
 * empty.
 */
package org.ixvito.sdk;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.ixvito.sdk.data.CouponInfo;
import org.ixvito.sdk.data.OrderInfo;
import org.ixvito.sdk.data.ProductInfo;
import org.ixvito.sdk.data.ProductItem;
import org.ixvito.sdk.data.PushInfo;
import org.ixvito.sdk.v1.TrackerV1;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    /**
     * User variables passed to most events, and the udVariable member the tests expect for them
     * inside each event body.
     */
    private static final Map<String, String> UD = Collections.singletonMap("k", "v");
    private static final String UD_JSON = "\"udVariable\":{\"k\":\"v\"}";

    /**
     * Filled on the server's handler threads and drained on the test thread. The blocking queue
     * makes that hand-off between threads.
     */
    private final BlockingQueue<Map<String, String>> mainHits = new LinkedBlockingQueue<>();
    private final BlockingQueue<Map<String, String>> v1Hits = new LinkedBlockingQueue<>();
    private HttpServer receiver;
    private IxvitoSDK sdk;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A 204 with length -1 sends no body. Closing the exchange lets the tracker's
        // getResponseCode return, so its send thread moves on to the next hit.
        receiver.createContext("/main", exchange -> {
            mainHits.add(decode(exchange.getRequestURI().getRawQuery()));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.createContext("/v1", exchange -> {
            v1Hits.add(decode(exchange.getRequestURI().getRawQuery()));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
        // Both values are static and outlive a single test, so each test sets them. Clearing the
        // registration id keeps an earlier initJPush from adding registrationID to this test's
        // bodies.
        Ixvito.bSupportV1 = true;
        Ixvito.setRegistrationID(null);
        // A new IxvitoSDK replaces the static trackers, pointing both at this server's port.
        sdk = new IxvitoSDK(RuntimeEnvironment.getApplication(), url("/main"), url("/v1"));
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        receiver.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + receiver.getAddress().getPort() + path;
    }

    /**
     * Splits on '&' and then on the first '=' only. A pair without '=' would throw here, and a
     * duplicate key overwrites the earlier value. URLDecoder turns '+' back into a space, matching
     * URLEncoder in TrackerKernel.
     */
    private static Map<String, String> decode(String query) throws java.io.UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        return params;
    }

    private static Map<String, String> next(BlockingQueue<Map<String, String>> hits) throws InterruptedException {
        // If no hit arrives within ten seconds, the test fails with "no hit arrived" instead of
        // hanging.
        Map<String, String> hit = hits.poll(10, TimeUnit.SECONDS);
        assertTrue("no hit arrived", hit != null);
        return hit;
    }

    /** Takes the next main hit and checks its event name and body. */
    private Map<String, String> assertMain(String eventName, String body) throws InterruptedException {
        Map<String, String> hit = next(mainHits);
        assertEquals(eventName, hit.get("event_name"));
        assertEquals(body, hit.get("event_body"));
        return hit;
    }

    /** Takes the next V1 hit and checks its category, action and V1 event name. */
    private Map<String, String> assertV1(String action, String body) throws InterruptedException {
        // The body a main hit carries under event_body is expected here under e_n, with category
        // "event1.0" and the main event name as the action.
        Map<String, String> hit = next(v1Hits);
        assertEquals("event1.0", hit.get("e_c"));
        assertEquals(action, hit.get("e_a"));
        assertEquals(body, hit.get("e_n"));
        return hit;
    }

    @Test
    public void pageviewSendsTitleUrlRefererAndUserVariablesInSlot4() throws Exception {
        // The main hit keeps title, url and urlref. The V1 hit instead carries the title as
        // action_name and the url as url_path. Its cvar holds the user variables in slot 4 as the
        // unquoted text [{k:v}], and the lifetime sequence in slot 5, here 0 because this is the
        // first V1 hit.
        Track.track().pageview().setTitle("Home").setUrl("app://home").setReferer("app://start")
                .trackPageview(UD).submit(sdk);
        Map<String, String> hit = assertMain("pageview", "{" + UD_JSON + "}");
        assertEquals("Home", hit.get("title"));
        assertEquals("app://home", hit.get("url"));
        assertEquals("app://start", hit.get("urlref"));
        Map<String, String> v1 = next(v1Hits);
        assertEquals("Home", v1.get("action_name"));
        assertEquals("app://home", v1.get("url_path"));
        assertEquals("{\"4\":[\"customvariable\",\"[{k:v}]\"],\"5\":[\"systemvariable\",\"[{Lifetime_seq:0}]\"]}", v1.get("cvar"));
    }

    @Test
    public void search() throws Exception {
        // Given flags true and false, the main body turns them into 1 and 0. The V1 body is
        // expected to keep recommendationSearchFlag as true but historySearchFlag as 0.
        Track.track().search().trackSearch("shoes", true, false, UD).submit(sdk);
        assertMain("search", "{\"keyword\":\"shoes\",\"recommendationSearchFlag\":1,\"historySearchFlag\":0," + UD_JSON + "}");
        assertV1("search", "{\"keyword\":\"shoes\",\"recommendationSearchFlag\":true,\"historySearchFlag\":0," + UD_JSON + "}");
    }

    @Test
    public void registerAndLoginCarryTheRegistrationIdOnceJPushIsInitialised() throws Exception {
        // There is no registration id yet and the user variables are null, so the bodies carry
        // neither registrationID nor udVariable. The V1 body adds uid, and the hit's uid_v1
        // becomes u1.
        Track.track().register().trackRegister("u1", "phone", true, null).submit(sdk);
        assertMain("register", "{\"type\":\"phone\",\"authenticated\":1}");
        assertEquals("u1", assertV1("register", "{\"uid\":\"u1\",\"type\":\"phone\",\"authenticated\":1}").get("uid_v1"));

        Track.track().initJPushEvent().trackInitJPush("reg-9", UD).submit(sdk);
        String init = "{\"pushManager\":{\"registrationID\":\"reg-9\",\"alias\":\"\",\"tag\":\"\"}," + UD_JSON + "}";
        // The initJPush hit already carries uid u1, so the earlier register also set the user id
        // on the main tracker.
        assertEquals("u1", assertMain("initJPush", init).get("uid"));
        assertV1("initJPush", init);

        // Once initJPush has stored reg-9, register bodies end with registrationID.
        Track.track().register().trackRegister("u1", "phone", false, null).submit(sdk);
        assertMain("register", "{\"type\":\"phone\",\"authenticated\":0,\"registrationID\":\"reg-9\"}");
        assertV1("register", "{\"uid\":\"u1\",\"type\":\"phone\",\"authenticated\":0,\"registrationID\":\"reg-9\"}");

        // Login switches the user id to u2 on both trackers. The V1 body puts uid first and
        // registrationID after udVariable, while the main body puts registrationID first.
        Track.track().login().trackLogin("u2", UD).submit(sdk);
        assertEquals("u2", assertMain("login", "{\"registrationID\":\"reg-9\"," + UD_JSON + "}").get("uid"));
        assertEquals("u2", assertV1("login", "{\"uid\":\"u2\"," + UD_JSON + ",\"registrationID\":\"reg-9\"}").get("uid_v1"));
    }

    @Test
    public void productPage() throws Exception {
        // Both trackers get the same body, and the price 18 is expected without a decimal part.
        Track.track().productPage().trackProductPage("A1", "c1", "c2", "c3", 20.5, 18, UD).submit(sdk);
        String body = "{\"sku\":\"A1\",\"productCategory1\":\"c1\",\"productCategory2\":\"c2\",\"productCategory3\":\"c3\","
                + "\"productOriginalPrice\":20.5,\"productRealPrice\":18," + UD_JSON + "}";
        assertMain("productPage", body);
        assertV1("productPage", body);
    }

    @Test
    public void addCart() throws Exception {
        Track.track().cart().trackAddCart("A1", 3, 9.5, UD).submit(sdk);
        String body = "{\"sku\":\"A1\",\"productQuantity\":3,\"productRealPrice\":9.5," + UD_JSON + "}";
        assertMain("addCart", body);
        assertV1("addCart", body);
    }

    @Test
    public void payment() throws Exception {
        Track.track().payment().trackPayment("o1", "card", true, 30.5, UD).submit(sdk);
        String body = "{\"orderID\":\"o1\",\"payMethod\":\"card\",\"payStatus\":1,\"payAMT\":30.5," + UD_JSON + "}";
        assertMain("payment", body);
        assertV1("payment", body);

        // false becomes payStatus 0, and null user variables leave out udVariable.
        Track.track().payment().trackPayment("o2", "cash", false, 1, null).submit(sdk);
        body = "{\"orderID\":\"o2\",\"payMethod\":\"cash\",\"payStatus\":0,\"payAMT\":1}";
        assertMain("payment", body);
        assertV1("payment", body);
    }

    @Test
    public void preCharge() throws Exception {
        Track.track().preCharge().trackPreCharge(100.5, "alipay", 10.5, false, UD).submit(sdk);
        String body = "{\"chargeAMT\":100.5,\"chargeMethod\":\"alipay\",\"couponAMT\":10.5,\"payStatus\":0," + UD_JSON + "}";
        assertMain("preCharge", body);
        assertV1("preCharge", body);
    }

    @Test
    public void eventNameTravelsUrlEncoded() throws Exception {
        // The name holds '&', '=', a space, a non-ASCII character and '?', any of which would
        // break an unescaped query. toQuery percent-encodes them, turning the space into '+', and
        // decode restores them.
        Track.track().event().trackEvent("a&b=c 中?", UD).submit(sdk);
        String body = "{\"eventName\":\"a&b=c 中?\"," + UD_JSON + "}";
        assertMain("event", body);
        assertV1("event", body);
    }

    @Test
    public void baseParametersTravelWithEveryMainHit() throws Exception {
        // One Track made from a base TrackMe submits two events. Both main hits must carry
        // customer_var, not only the first.
        TrackMe base = new TrackMe().set(QueryParams.CUSTOMER_VAR, "vip");
        Track track = Track.track(base);
        track.pageview().trackPageview(null).submit(sdk);
        track.cart().trackAddCart("A1", 1, 2, null).submit(sdk);
        assertEquals("vip", next(mainHits).get("customer_var"));
        assertEquals("vip", next(mainHits).get("customer_var"));
    }

    @Test
    public void userIdReachesEveryLaterHitOfBothTrackers() throws Exception {
        // setUserId through tracker() reaches both trackers: uid on the main hit and uid_v1 on the
        // V1 hit.
        Track.track().tracker().setUserId("u7").submit(sdk);
        Track.track().search().trackSearch("x", false, false, null).submit(sdk);
        assertEquals("u7", next(mainHits).get("uid"));
        assertEquals("u7", next(v1Hits).get("uid_v1"));
    }

    @Test
    public void withoutV1UrlOnlyMainHitsGoOut() throws Exception {
        // Rebuilding with a null V1 URL replaces the static trackers and leaves none for V1.
        sdk = new IxvitoSDK(RuntimeEnvironment.getApplication(), url("/main"), null);
        Track.track().search().trackSearch("x", false, false, null).submit(sdk);
        next(mainHits);
        // This only shows that no V1 hit arrived within one second.
        assertNull(v1Hits.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void lifetimeSequenceTravelsOnV1HitsAndGoesOnInANewIxvito() throws Exception {
        Track.track().search().trackSearch("x", false, false, null).submit(sdk);
        Track.track().event().trackEvent("e", null).submit(sdk);
        // Without user variables, cvar holds slot 5 alone. The two V1 hits get 0 and 1 in
        // submission order.
        assertEquals("{\"5\":[\"systemvariable\",\"[{Lifetime_seq:0}]\"]}", next(v1Hits).get("cvar"));
        assertEquals("{\"5\":[\"systemvariable\",\"[{Lifetime_seq:1}]\"]}", next(v1Hits).get("cvar"));
        // A new Ixvito on the same Context reads 2, so the count lives in the preferences rather
        // than in the object. This call also advances it to 3.
        assertEquals(2, new Ixvito(RuntimeEnvironment.getApplication()).getLiftimeSeqAndIncrease());
    }

    @Test
    public void orderSendsItsBodyAndTheV1EcommerceHits() throws Exception {
        ProductInfo products = new ProductInfo();
        products.addProduct(new ProductItem("A1", "B2", "Shoe", 12.5, 2));
        products.addProduct(new ProductItem("C3", null, "Sock", 19.99, 1));
        CouponInfo coupons = new CouponInfo();
        coupons.addCoupon(5);
        coupons.addCoupon(2.5);
        // An order amount of 30 with shipping 5, coupons of 5 and 2.5, and two products, one of
        // them without a source SKU.
        Track.track().order().trackOrder(new OrderInfo("o1", 30, 5), coupons, products, UD).submit(sdk);

        String body = "{\"orderInfo\":{\"orderID\":\"o1\",\"orderAMT\":30,\"shipAMT\":5},"
                + "\"couponInfo\":[{\"couponAMT\":5},{\"couponAMT\":2.5}],"
                + "\"productInfo\":[{\"productSKU\":\"A1\",\"productSourceSku\":\"B2\",\"productTitle\":\"Shoe\",\"productRealPrice\":12.5,\"productQuantity\":2},"
                + "{\"productSKU\":\"C3\",\"productSourceSku\":\"\",\"productTitle\":\"Sock\",\"productRealPrice\":19.99,\"productQuantity\":1}],"
                + UD_JSON + "}";
        assertMain("order", body);
        // The V1 tracker sends two order hits. This first one carries the ecommerce parameters,
        // with only the user variables as its body.
        Map<String, String> v1 = assertV1("order", "{" + UD_JSON + "}");
        assertEquals("o1", v1.get("ec_id"));
        // V1 figures are expected as Java double text. revenue 30.0 is orderAMT, the subtotal 25.0
        // is 30 minus the 5 shipping, and the discount 7.5 is the coupons 5 + 2.5.
        assertEquals("30.0", v1.get("revenue"));
        assertEquals("25.0", v1.get("ec_st"));
        assertEquals("5.0", v1.get("ec_sh"));
        assertEquals("7.5", v1.get("ec_dt"));
        // The item id joins SKU and source SKU with '_', or is the SKU alone when the source is
        // "". The price is in hundredths: 12.5 gives 1250 and 19.99 gives 1999. Truncating the
        // double 19.99*100 = 1998.999... would give 1998 instead.
        assertEquals("[[\"A1_B2\",\"Shoe\",1250,2],[\"C3\",\"Sock\",1999,1]]", v1.get("ec_items"));
        // The second V1 order hit carries the same body as the main hit.
        assertV1("order", body);
    }

    @Test
    public void jPushOpenedSendsPushDetailsAndFlagsMissingDcidAndDtg() throws Exception {
        // The push text under cn.jpush.android.ALERT becomes pushContent. The EXTRA JSON is
        // expected to yield dcid from the upper-case key DCID, and dtg as given.
        Intent opened = new Intent().putExtra("cn.jpush.android.ALERT", "Sale today")
                .putExtra("cn.jpush.android.EXTRA", "{\"DCID\":\"d1\",\"dtg\":\"g1\"}");
        PushInfo pushInfo = new PushInfo(Collections.singletonMap("msgId", "m1"));
        Track.track().jpushEvent().trackJPush(pushInfo, opened, UD).submit(sdk);
        String body = "{\"pushContent\":\"Sale today\",\"pushInfo\":{\"msgId\":\"m1\"},\"dcid\":\"d1\",\"dtg\":\"g1\"," + UD_JSON + "}";
        assertMain("jPush", body);
        assertV1("jPush", body);
        // Both values are present, so neither tracker's flag is set.
        assertFalse(TrackerKernel.sDcidAndDtgEmpty || v1Flag());

        Intent withoutExtra = new Intent().putExtra("cn.jpush.android.ALERT", "Hi");
        // Without EXTRA, dcid and dtg are expected as "0" and both flags are set. A PushInfo over
        // null leaves pushInfo out of the body.
        Track.track().jpushEvent().trackJPush(new PushInfo(null), withoutExtra, null).submit(sdk);
        assertMain("jPush", "{\"pushContent\":\"Hi\",\"dcid\":\"0\",\"dtg\":\"0\"}");
        assertTrue(TrackerKernel.sDcidAndDtgEmpty && v1Flag());
    }

    private static boolean v1Flag() throws ReflectiveOperationException {
        // The field is package-private in org.ixvito.sdk.v1, so the test reads it by reflection.
        // It is TrackerV1's own static, separate from TrackerKernel's field of the same name, and
        // getBoolean(null) reads it as a static.
        java.lang.reflect.Field flag = TrackerV1.class.getDeclaredField("sDcidAndDtgEmpty");
        flag.setAccessible(true);
        return flag.getBoolean(null);
    }
}
