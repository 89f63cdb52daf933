// Stand-in for the billing library.
package com.android.billingclient.api;

import java.util.List;

public record QueryProductDetailsParams(List<Product> products) {

    public static Builder a() {
        return new Builder(null);
    }

    public record Builder(List<Product> products) {
        public Builder b(List<Product> products) {
            return new Builder(products);
        }

        public QueryProductDetailsParams a() {
            return new QueryProductDetailsParams(products);
        }
    }

    public record Product(String id, String type) {
        public static ProductBuilder a() {
            return new ProductBuilder(null, null);
        }
    }

    public record ProductBuilder(String id, String type) {
        public ProductBuilder b(String id) {
            return new ProductBuilder(id, type);
        }

        public ProductBuilder c(String type) {
            return new ProductBuilder(id, type);
        }

        /**
         * Accepts a null id or type, unlike the library, whose build throws.
         */
        public Product a() {
            return new Product(id, type);
        }
    }
}
