// Stand-in for the Play Store's buy screen, opened through the PendingIntent that
// PlayBillingService.getBuyIntent gives. Views are built in code: a TextView with the product and
// "not paid" (or "paid"), and a Button tagged "close" that ends the buy flow with RESULT_OK and
// RESPONSE_CODE 1 (user canceled) — or, when a test set StoreLedger.PLAY paid,
// RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE of a purchase now owned.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PlayStorePurchaseActivity extends Activity {

    private static final String EXTRA_PACKAGE = "standin.play.PACKAGE";
    private static final String EXTRA_SKU = "standin.play.SKU";
    private static final String EXTRA_PAYLOAD = "standin.play.PAYLOAD";

    static Intent newIntent(Context context, String packageName, String sku, String payload) {
        return new Intent(context, PlayStorePurchaseActivity.class)
                .putExtra(EXTRA_PACKAGE, packageName)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_PAYLOAD, payload);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreLedger.PLAY.showScreen(this, getIntent().getStringExtra(EXTRA_SKU), v -> answer());
    }

    private void answer() {
        Intent data = new Intent();
        if (!StoreLedger.PLAY.isPaid()) {
            data.putExtra("RESPONSE_CODE", PlayBillingService.USER_CANCELED);
        } else {
            try {
                String[] purchase = StoreLedger.PLAY.buy(getIntent().getStringExtra(EXTRA_PACKAGE),
                        getIntent().getStringExtra(EXTRA_SKU), getIntent().getStringExtra(EXTRA_PAYLOAD));
                data.putExtra("RESPONSE_CODE", PlayBillingService.OK)
                        .putExtra("INAPP_PURCHASE_DATA", purchase[0])
                        .putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
            } catch (Exception e) {
                data.putExtra("RESPONSE_CODE", PlayBillingService.ERROR);
            }
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
