// Stand-in for the billing library.
package billing;

import com.android.billingclient.api.BillingResult;

public interface ConnectionCallback {

    void onSetupFinished(BillingResult result);

    void onDisconnected();
}
