// Stand-in for the billing library.
package com.android.billingclient.api;

public record ProductDetails(String id, String type) {
}
