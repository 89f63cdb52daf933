// Stand-in for the billing library.
package com.android.billingclient.api;

/** c() is the response code, a() the debug message. */
public record BillingResult(int c, String a) {
}
