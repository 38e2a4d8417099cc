/*
 * Collects coupon amounts as one map per coupon, for the couponInfo list in the order body.
 */
package org.ixvito.sdk.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coupons of an order, filled by the app.
 */
public class CouponInfo {
    private final List<Map<String, Object>> list = new ArrayList<>();

    public void addCoupon(double couponAMT) {
        Map<String, Object> coupon = new HashMap<>();
        coupon.put("couponAMT", couponAMT);
        list.add(coupon);
    }

    /**
     * @return one map per coupon, its amount under "couponAMT" as a Double
     */
    public List<Map<String, Object>> getList() {
        // Returns the live list, so changes a caller makes to it show up in later bodies.
        return list;
    }
}
