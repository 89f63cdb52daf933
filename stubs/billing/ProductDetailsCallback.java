// Stand-in for the billing library.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsResult;

public interface ProductDetailsCallback {

    void onProductDetailsResult(BillingResult result, QueryProductDetailsResult productResult);
}
