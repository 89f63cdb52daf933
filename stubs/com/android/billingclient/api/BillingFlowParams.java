// Stand-in for the billing library.
package com.android.billingclient.api;

import java.util.List;

public record BillingFlowParams(List<ProductDetailsParams> items) {

    public static Builder a() {
        return new Builder(null);
    }

    public record Builder(List<ProductDetailsParams> items) {
        public Builder b(List<ProductDetailsParams> items) {
            return new Builder(items);
        }

        public BillingFlowParams a() {
            return new BillingFlowParams(items);
        }
    }

    public record ProductDetailsParams(ProductDetails details) {
        public static ProductDetailsParamsBuilder a() {
            return new ProductDetailsParamsBuilder(null);
        }
    }

    public record ProductDetailsParamsBuilder(ProductDetails details) {
        public ProductDetailsParamsBuilder setProductDetails(ProductDetails details) {
            return new ProductDetailsParamsBuilder(details);
        }

        /**
         * Accepts null details, unlike the library, whose build throws.
         */
        public ProductDetailsParams a() {
            return new ProductDetailsParams(details);
        }
    }
}
