/*
 * Sells one in-app product through the Play Billing client and marks the user premium in
 * AppPreferences once the product is owned. onCreate builds the client with a purchases listener
 * and connects. A successful setup runs restorePurchases, which grants premium at once if an owned
 * purchase of productId is found, and otherwise fetches the product's details and opens the
 * purchase screen. New purchases reach the listener and pass through handlePurchase, which
 * acknowledges them first where needed. Each success path shows a dialog whose OK button leaves
 * for MainActivity.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import dordelin.alldict.com.R;

import billing.AcknowledgeParams;
import billing.ConnectionCallback;
import billing.ProductDetailsCallback;
import billing.PurchasesQueryParams;

import util.AppPreferences;
import util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before any other method uses it, so nothing here may run before
     * onCreate.
     */
    private BillingClient billingClient;
    private final String publicKey = "YOUR_PLAY_LICENSE_KEY";
    /**
     * Matched with contains against each purchase's b() list, and the only product requested in
     * queryProductDetails.
     */
    private final String productId = "dordelin.alldict.csja.buy";
    /**
     * Hidden only on the success paths, together with showing the dialog.
     */
    private ProgressBar progressBar;

    /**
     * Resolves references too, so an attribute pointing at a color resource yields the final color
     * int; if the theme lacks the attribute, data keeps its initial 0, which is a fully
     * transparent color.
     */
    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * CLEAR_TOP drops any activities above an existing MainActivity in the task, so Back from
     * there does not return to this screen.
     */
    private void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Callers reach this through runOnUiThread, since the dialog and view changes must happen on
     * the UI thread. Pressing OK leaves through returnToMain rather than just closing the dialog.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnToMain();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The button color is set in onShow because getButton returns null until the dialog has
        // been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                int buttonColor = ColorUtils.getColor(BillingActivity.this, R.color.pdfColorPrimary);
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor);
            }
        });
        alertDialog.show();
    }

    /**
     * Requests details for productId alone as an "inapp" product; on an OK result with a non-empty
     * list it takes the first entry, which is that product since only one was asked for. Empty or
     * failed results are only logged and the screen stays open.
     */
    void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.a()
                        .b(productId)
                        .c("inapp")
                        .a()
        );

        QueryProductDetailsParams queryParams = QueryProductDetailsParams.a()
                .b(productList)
                .a();

        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsCallback() {
            @Override
            public void onProductDetailsResult(BillingResult result, QueryProductDetailsResult productResult) {
                if (result.c() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetailsList = productResult.a();
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        ProductDetails productDetails = productDetailsList.get(0);
                        launchBillingFlow(productDetails);
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " + result.a());
                }
            }
        });
    }

    /**
     * The purchase outcome does not return here but arrives at the purchases listener set in
     * onCreate, so a non-OK result only means the purchase screen could not be opened.
     */
    void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.a()
                        .setProductDetails(productDetails)
                        .a()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.a()
                .b(productDetailsParamsList)
                .a();
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        if (billingResult.c() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + billingResult.a());
        }
    }

    /**
     * Restore runs only after an OK setup; a failed setup does nothing further, leaving the
     * progress bar showing.
     */
    void startConnection() {
        billingClient.g(new ConnectionCallback() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.c() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            @Override
            public void onDisconnected() {
                // Reconnects immediately; a later OK setup runs restorePurchases again, which may
                // query details and open the purchase screen again.
                startConnection();
            }
        });
    }

    /**
     * Acts only on PURCHASED purchases; other states are dropped without a message. When f() is
     * false, the token from d() goes through billingClient.a first and premium is granted only if
     * that returns OK; otherwise premium is granted directly.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {
                AcknowledgeParams acknowledgePurchaseParams =
                        AcknowledgeParams.newBuilder().setPurchaseToken(purchase.d()).build();
                billingClient.a(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        // A purchase for a different product is still acknowledged but grants
                        // nothing.
                        if (purchase.b().contains(productId)) {
                            runOnUiThread(() -> {
                                AppPreferences.getInstance(BillingActivity.this).setPremium(true);
                                showMessageDialog(getString(R.string.billingSuccessful));
                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + billingResult.a());
                    }
                });
            } else {
                if (purchase.b().contains(productId)) {
                    runOnUiThread(() -> {
                        AppPreferences.getInstance(BillingActivity.this).setPremium(true);
                        showMessageDialog(getString(R.string.billingSuccessful));
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    /**
     * Grants premium from an already owned purchase, so a reinstall or a second device does not
     * buy again; when none is found, or the query fails, it moves on to buying.
     */
    void restorePurchases() {
        // If b() is false the method returns before both restoring and buying, so nothing further
        // happens on this screen.
        if (!billingClient.b()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        PurchasesQueryParams params = PurchasesQueryParams.newBuilder().setProductType("inapp").build();
        billingClient.f(params, (billingResult, purchases) -> {
            if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");
                    for (Purchase purchase : purchases) {
                        // Checks both the product and the PURCHASED state, so a pending purchase
                        // of productId does not count as owned.
                        if (purchase.b().contains(productId) && purchase.c() == Purchase.PurchaseState.PURCHASED) {
                            runOnUiThread(() -> {
                                AppPreferences.getInstance(BillingActivity.this).setPremium(true);
                                showMessageDialog(getString(R.string.restoredSuccessfullyText));
                                progressBar.setVisibility(View.GONE);
                            });
                            // This return leaves only the callback, which skips
                            // queryProductDetails below; e.g. with two purchases where only the
                            // second matches, the loop passes the first and stops at the second.
                            return;
                        }
                    }
                    queryProductDetails();
                } else {
                    queryProductDetails();
                }
            } else {
                Log.e("BillingActivity", "Failed to query purchases: " + billingResult.a());
                // Even after a failed query the purchase screen is still offered.
                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.colorSurface));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.bookmarksListBackground));

        toolbar.setLogo(R.drawable.iap_banner);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.pb_loading_indicator);

        // The listener gets results of launchBillingFlow; a non-OK result or a null list is
        // ignored, so a cancelled purchase leaves the screen open.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.c().b().a())
                .c((result, purchases) -> {
                    if (result.c() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .a();
        // Called last, after progressBar and billingClient are assigned, because the setup
        // callback leads to code that uses both.
        startConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow only finishes this activity, unlike the dialog's OK, which restarts
        // MainActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
