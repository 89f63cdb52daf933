/*
 * Robolectric tests of BillingActivity against the stubbed BillingClient, whose static OWNED list
 * decides what the account owns. The tests expect open() alone to restore owned purchases and then
 * try to launch a purchase. They read results from the premium preference, the BillingActivity log
 * tag, the latest dialog and the loading indicator. A purchase added before open() counts as
 * restored; one added after it is fed through handlePurchase.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import dordelin.alldict.com.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private static final String PRODUCT = "dordelin.alldict.csja.buy";
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;

    @After
    public void clearPurchases() {
        // OWNED is static, so without this a purchase from one test would be restored in the next.
        BillingClient.OWNED.clear();
    }

    private static BillingActivity open() {
        return Robolectric.buildActivity(BillingActivity.class).setup().get();
    }

    /**
     * The product id doubles as the token, and the purchase starts unacknowledged, so the stub's
     * acknowledge call can find it by token.
     */
    private static Purchase own(String product, int state) {
        Purchase purchase = new Purchase(List.of(product), state, product, false);
        BillingClient.OWNED.add(purchase);
        return purchase;
    }

    private static boolean premium(BillingActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(AppPreferences.PREMIUM, false);
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("BillingActivity").stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * A finished premium grant must show the given message, hide the progress indicator and have
     * set the flag.
     */
    private static void assertPremiumDialog(BillingActivity activity, int message) {
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(message), text.getText().toString());
        assertFalse(activity.findViewById(R.id.pb_loading_indicator).isShown());
        assertTrue(premium(activity));
    }

    @Test
    public void opensUnpaid() {
        BillingActivity activity = open();
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(activity.findViewById(R.id.pb_loading_indicator).isShown());
        // The stub always refuses launchBillingFlow with a message listing the product ids, so
        // with nothing owned the indicator stays and the log names PRODUCT.
        assertTrue(logged("Failed to launch billing flow: ") && logged(PRODUCT));
        assertFalse(premium(activity));
    }

    @Test
    public void restoresOnlyTheProduct() {
        // A purchased product other than PRODUCT must not grant premium.
        own("other", PURCHASED);
        assertFalse(premium(open()));
        own(PRODUCT, PURCHASED);
        assertPremiumDialog(open(), R.string.restoredSuccessfullyText);
    }

    @Test
    public void completesPurchase() {
        BillingActivity activity = open();
        activity.handlePurchase(own(PRODUCT, PURCHASED));
        // The stub replaced the entry with a copy whose f() is true, meaning acknowledged.
        assertTrue(BillingClient.OWNED.get(0).f());
        assertPremiumDialog(activity, R.string.billingSuccessful);
    }

    @Test
    public void refusedOrPendingPurchaseSavesNothing() {
        BillingActivity activity = open();
        // The token "unowned" matches no OWNED entry, so the stub answers ITEM_NOT_OWNED.
        activity.handlePurchase(new Purchase(List.of(PRODUCT), PURCHASED, "unowned", false));
        assertTrue(logged("Failed to acknowledge purchase"));
        // A pending purchase must be neither acknowledged nor grant premium, and no dialog may
        // appear.
        activity.handlePurchase(own(PRODUCT, Purchase.PurchaseState.PENDING));
        assertFalse(BillingClient.OWNED.get(0).f() || premium(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogOkReturnsToMain() {
        own(PRODUCT, PURCHASED);
        BillingActivity activity = open();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Runs the work the click posted to the main looper before the started intent is checked.
        shadowOf(activity.getMainLooper()).idle();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertTrue(main.filterEquals(new Intent(activity, MainActivity.class)));
        // Only these two flags may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upFinishes() {
        BillingActivity activity = open();
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
