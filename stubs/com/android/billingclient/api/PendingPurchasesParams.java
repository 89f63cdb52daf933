// Stand-in for the billing library.
package com.android.billingclient.api;

/** b() enables one-time products. */
public class PendingPurchasesParams {

    public static PendingPurchasesParams c() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams b() {
        return this;
    }

    public PendingPurchasesParams a() {
        return this;
    }
}
