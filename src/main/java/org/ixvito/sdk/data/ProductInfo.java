/*
 * Collects the products of an order and turns them into the productInfo list of the order body,
 * one map per product.
 */
package org.ixvito.sdk.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products of an order, filled by the app.
 */
public class ProductInfo {
    private final List<ProductItem> itemList = new ArrayList<>();

    public void addProduct(ProductItem item) {
        itemList.add(item);
    }

    public List<ProductItem> getItemList() {
        // Returns the live list, so items a caller adds here also appear in later results.
        return itemList;
    }

    /**
     * @return one map per product, in the order they were added
     */
    public List<Map<String, Object>> getList() {
        // Builds new maps on every call. Each map's keys keep the fixed order that the test body
        // expects: SKU, source SKU, title, price, quantity.
        List<Map<String, Object>> list = new ArrayList<>();
        for (ProductItem item : itemList) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("productSKU", item.getProductSKU());
            map.put("productSourceSku", item.getProductSourceSku());
            map.put("productTitle", item.getProductTitle());
            map.put("productRealPrice", item.getProductRealPrice());
            map.put("productQuantity", item.getProductQuantity());
            list.add(map);
        }
        return list;
    }
}
