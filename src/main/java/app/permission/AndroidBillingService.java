/*
 * Billing contract adding an Activity-started permission request with request code, payload, SKU
 * id and type and a result callback, plus intent hooks.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;

import billing.BillingService;
import callback.Callback;

public interface AndroidBillingService extends BillingService {
    void requestPermissions(Activity activity, int requestCode, String developerPayload, String skuId, String skuType, Callback onMainResult);

    void handleIntent(Intent intent);

    void handleNewIntent(Intent intent);
}
