// Stand-in for the Play Store's buy screen, opened through the PendingIntent that
// PlayBillingService.getBuyIntent gives. Views are built in code: a TextView with the product and
// "not paid" (or "paid"), and a Button tagged "close" that ends the buy flow with RESULT_OK and
// RESPONSE_CODE 1 (user canceled) — or, when a test set PlayBillingService.setPaid(true),
// RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE of a purchase now owned.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(getIntent().getStringExtra(EXTRA_SKU)
                + (StoreLedger.PLAY.isPaid() ? ": paid" : ": not paid"));
        layout.addView(product);
        Button close = new Button(this);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(v -> answer());
        layout.addView(close);
        setContentView(layout);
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
