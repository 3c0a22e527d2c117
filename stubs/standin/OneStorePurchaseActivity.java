// Stand-in for ONE store's purchase screen, which the ONE store client stand-in
// (com.onestore.iap.api.PurchaseClient.launchPurchaseFlowAsync) opens for result. Views are built in
// code: a TextView with the product and "not paid" (or "paid"), and a Button tagged "close" that
// ends the flow with RESULT_OK and code 1 "User canceled" — or, when a test set
// StoreLedger.ONE_STORE paid, code 0 with the purchase data and signature (by the
// stand-in store's own key) of a purchase now owned.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class OneStorePurchaseActivity extends Activity {

    public static final String EXTRA_CODE = "standin.onestore.CODE";
    public static final String EXTRA_DESCRIPTION = "standin.onestore.DESCRIPTION";
    public static final String EXTRA_PURCHASE_DATA = "standin.onestore.PURCHASE_DATA";
    public static final String EXTRA_SIGNATURE = "standin.onestore.SIGNATURE";
    private static final String EXTRA_PACKAGE = "standin.onestore.PACKAGE";
    private static final String EXTRA_PRODUCT_ID = "standin.onestore.PRODUCT_ID";
    private static final String EXTRA_PRODUCT_NAME = "standin.onestore.PRODUCT_NAME";
    private static final String EXTRA_PAYLOAD = "standin.onestore.PAYLOAD";

    public static Intent newIntent(Context context, String productId, String productName, String payload) {
        return new Intent(context, OneStorePurchaseActivity.class)
                .putExtra(EXTRA_PACKAGE, context.getPackageName())
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_NAME, productName)
                .putExtra(EXTRA_PAYLOAD, payload);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreLedger.ONE_STORE.showScreen(this, getIntent().getStringExtra(EXTRA_PRODUCT_NAME) + " ("
                + getIntent().getStringExtra(EXTRA_PRODUCT_ID) + ")", v -> answer());
    }

    private void answer() {
        Intent data = new Intent();
        if (!StoreLedger.ONE_STORE.isPaid()) {
            data.putExtra(EXTRA_CODE, 1).putExtra(EXTRA_DESCRIPTION, "User canceled");
        } else {
            try {
                String[] purchase = StoreLedger.ONE_STORE.buy(getIntent().getStringExtra(EXTRA_PACKAGE),
                        getIntent().getStringExtra(EXTRA_PRODUCT_ID), getIntent().getStringExtra(EXTRA_PAYLOAD));
                data.putExtra(EXTRA_CODE, 0)
                        .putExtra(EXTRA_PURCHASE_DATA, purchase[0])
                        .putExtra(EXTRA_SIGNATURE, purchase[1]);
            } catch (Exception e) {
                data.putExtra(EXTRA_CODE, 6).putExtra(EXTRA_DESCRIPTION, "Error: " + e);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
