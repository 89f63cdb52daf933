// Stand-in for the billing library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import billing.AcknowledgeParams;
import billing.ConnectionCallback;
import billing.ProductDetailsCallback;
import billing.PurchasesQueryParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Takes no payment; the account owns what tests put in OWNED. */
public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public static final List<Purchase> OWNED = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /** Takes the purchases listener, which no flow here reaches. */
        public Builder c(BiConsumer<BillingResult, List<Purchase>> listener) {
            return this;
        }

        public BillingClient a() {
            return new BillingClient();
        }
    }

    /** Connects. */
    public void g(ConnectionCallback callback) {
        // Reports success at once on the calling thread, where the library connects
        // asynchronously.
        ready = true;
        callback.onSetupFinished(OK);
    }

    /** Is connected. */
    public boolean b() {
        return ready;
    }

    /** Answers the owned purchases. */
    public void f(PurchasesQueryParams params, BiConsumer<BillingResult, List<Purchase>> listener) {
        // Answers synchronously with a copy of OWNED and ignores the query params.
        listener.accept(OK, new ArrayList<>(OWNED));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsCallback callback) {
        callback.onProductDetailsResult(OK, new QueryProductDetailsResult(
                params.products().stream().map(product -> new ProductDetails(product.id(), product.type())).toList()));
    }

    /**
     * Always answers BILLING_UNAVAILABLE, unlike the library, which opens its purchase screen when
     * available.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "no payment service for " + params.items().stream().map(item -> item.details().id()).toList());
    }

    /** Acknowledges an owned purchase. */
    public void a(AcknowledgeParams params, Consumer<BillingResult> listener) {
        for (int i = 0; i < OWNED.size(); i++) {
            Purchase purchase = OWNED.get(i);
            if (purchase.d().equals(params.token())) {
                OWNED.set(i, new Purchase(purchase.b(), purchase.c(), purchase.d(), true));
                listener.accept(OK);
                return;
            }
        }
        listener.accept(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
    }
}
