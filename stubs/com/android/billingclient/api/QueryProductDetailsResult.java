// Stand-in for the billing library.
package com.android.billingclient.api;

import java.util.List;

/** a() is the product details. */
public record QueryProductDetailsResult(List<ProductDetails> a) {
}
