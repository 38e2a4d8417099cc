/*
 * Immutable record of an order's id, amount and shipping amount. getMap gives these as the
 * orderInfo member of the order body.
 */
package org.ixvito.sdk.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order's id, amount and shipping amount, filled by the app.
 */
public class OrderInfo {
    private final String orderID;
    private final double orderAMT;
    private final double shipAMT;

    public OrderInfo(String orderID, double orderAMT, double shipAMT) {
        this.orderID = orderID;
        this.orderAMT = orderAMT;
        this.shipAMT = shipAMT;
    }

    public String getOrderID() {
        return orderID;
    }

    public double getOrderAMT() {
        return orderAMT;
    }

    public double getShipAMT() {
        return shipAMT;
    }

    public Map<String, Object> getMap() {
        // The LinkedHashMap keeps the order orderID, orderAMT, shipAMT, which is the order the
        // test expects in the body. Each call builds a new map.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("orderID", orderID);
        map.put("orderAMT", orderAMT);
        map.put("shipAMT", shipAMT);
        return map;
    }
}
