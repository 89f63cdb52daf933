// Stand-in for the billing library.
package com.android.billingclient.api;

import java.util.List;

/** b() is the products, c() the state, d() the token, f() whether it is acknowledged. */
public record Purchase(List<String> b, int c, String d, boolean f) {

    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
