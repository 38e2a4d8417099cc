/*
 * Drives the SDK as an app would: it sets a user id, then submits a pageview, a search and an
 * order. The hits go to the collector's /main and /v1 paths. Nothing is asserted; the hits are
 * checked by reading what the collector prints.
 */
package org.ixvito.sdk.example;

import org.ixvito.sdk.Ixvito;
import org.ixvito.sdk.IxvitoSDK;
import org.ixvito.sdk.Track;
import org.ixvito.sdk.data.CouponInfo;
import org.ixvito.sdk.data.OrderInfo;
import org.ixvito.sdk.data.ProductInfo;
import org.ixvito.sdk.data.ProductItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The README's example: plays an app that starts the SDK and submits a few events to the
 * collector at -Dcollector=URL (stubs/Collector.java). Its name keeps `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() throws InterruptedException {
        // Without -Dcollector, the hits go to port 8080, so the collector must be started on that
        // port.
        String collector = System.getProperty("collector", "http://127.0.0.1:8080");
        Ixvito.bSupportV1 = true;
        IxvitoSDK sdk = new IxvitoSDK(RuntimeEnvironment.getApplication(), collector + "/main", collector + "/v1");

        // Set first, so every later hit carries uid and uid_v1.
        Track.track().tracker().setUserId("user-1").submit(sdk);
        Track.track().pageview().setTitle("Home").setUrl("app://home")
                .trackPageview(Collections.singletonMap("channel", "example")).submit(sdk);
        Track.track().search().trackSearch("shoes", false, true, null).submit(sdk);

        ProductInfo products = new ProductInfo();
        products.addProduct(new ProductItem("A1", "B2", "Shoe", 12.5, 2));
        CouponInfo coupons = new CouponInfo();
        coupons.addCoupon(5);
        Track.track().order().trackOrder(new OrderInfo("order-1", 30, 5), coupons, products, null).submit(sdk);

        // This is a fixed wait; nothing here checks that every hit was delivered.
        Thread.sleep(3000); // the hits are sent on background threads
    }
}
