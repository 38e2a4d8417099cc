/*
 * Collects V1 order items built with the chained Item setters and renders them as a JSON array of
 * arrays. The test expects the ec_items parameter in this form, for example
 * [["A1_B2","Shoe",1250,2]].
 */
package org.ixvito.sdk.ecommerce;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of an ecommerce order in the V1 form.
 */
public class EcommerceItems {
    private final List<Item> mItems = new ArrayList<>();

    public void addItem(Item item) {
        mItems.add(item);
    }

    /**
     * @return a JSON array with one entry per item: [id, name, price, quantity]
     */
    public String toJson() {
        JSONArray json = new JSONArray();
        for (Item item : mItems) {
            // An Item whose setters were never called contributes a null name and 0 for both price
            // and quantity.
            json.put(new JSONArray().put(item.mId).put(item.mName).put(item.mPrice).put(item.mQuantity));
        }
        return json.toString();
    }

    public static class Item {
        private final String mId;
        private String mName;
        /**
         * An int of hundredths, so a price of 12.5 is stored as 1250.
         */
        private int mPrice;
        private int mQuantity;

        public Item(String id) {
            mId = id;
        }

        public Item name(String name) {
            mName = name;
            return this;
        }

        /**
         * @param price in hundredths of the currency unit
         */
        public Item price(int price) {
            mPrice = price;
            return this;
        }

        public Item quantity(int quantity) {
            mQuantity = quantity;
            return this;
        }
    }
}
