/*
 * Immutable record of one ordered product, which ProductInfo reads to build the order body.
 */
package org.ixvito.sdk.data;

/**
 * One product of an order, filled by the app.
 */
public class ProductItem {
    private final String productSKU;
    private final String productSourceSku;
    private final String productTitle;
    private final double productRealPrice;
    /**
     * Kept as a long and passed unchanged into the productQuantity entry.
     */
    private final long productQuantity;

    /**
     * @param productSourceSku the source SKU, or null for none
     */
    public ProductItem(String productSKU, String productSourceSku, String productTitle,
                       double productRealPrice, long productQuantity) {
        this.productSKU = productSKU;
        // Storing "" instead of null means every map entry for the source SKU is a string. In the
        // test, such a product's V1 item id is the SKU alone, C3, while the source B2 gives A1_B2.
        this.productSourceSku = productSourceSku == null ? "" : productSourceSku;
        this.productTitle = productTitle;
        this.productRealPrice = productRealPrice;
        this.productQuantity = productQuantity;
    }

    public String getProductSKU() {
        return productSKU;
    }

    /**
     * @return the source SKU, "" when there is none
     */
    public String getProductSourceSku() {
        return productSourceSku;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public double getProductRealPrice() {
        return productRealPrice;
    }

    public long getProductQuantity() {
        return productQuantity;
    }
}
