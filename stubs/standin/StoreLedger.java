// Stand-in support (no outside library): the store side of the billing stand-ins (the Play Store's
// in-app billing service and ONE store's IAP service) — whether the stand-in store takes payment,
// the purchases it holds as owned, and its own signing key. The key pair is made at run time for
// the stand-in store alone and never leaves it: it is not the game's key (google_license_key /
// onestore_public_key), so the game refuses what it signs.
package standin;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class StoreLedger {

    /** The Play Store stand-in's ledger. */
    public static final StoreLedger PLAY = new StoreLedger("GPA.");
    /** The ONE store stand-in's ledger. */
    public static final StoreLedger ONE_STORE = new StoreLedger("ONE.");

    private final String mOrderPrefix;
    private final List<String[]> mOwned = new ArrayList<>(); // {purchase json, signature, token, product id}
    private boolean mPaid;
    private KeyPair mKeys;

    private StoreLedger(String orderPrefix) {
        mOrderPrefix = orderPrefix;
    }

    /** Tests only (through PaidStore in the tests): true makes the store screen take payment. */
    synchronized void setPaid(boolean paid) {
        mPaid = paid;
    }

    public synchronized boolean isPaid() {
        return mPaid;
    }

    /**
     * Records a paid purchase of productId as owned and returns {purchase json, signature}; the
     * signature is SHA1withRSA by the store's own key, base64.
     */
    public synchronized String[] buy(String packageName, String productId, String payload)
            throws JSONException, GeneralSecurityException {
        String token = UUID.randomUUID().toString();
        String json = new JSONObject()
                .put("orderId", mOrderPrefix + token.substring(0, 8).toUpperCase())
                .put("packageName", packageName)
                .put("productId", productId)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", payload == null ? "" : payload)
                .put("purchaseToken", token)
                .toString();
        if (mKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            mKeys = generator.generateKeyPair();
        }
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mKeys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        mOwned.add(new String[] {json, signature, token, productId});
        return new String[] {json, signature};
    }

    /** The owned purchases, oldest first, each {purchase json, signature, token, product id}. */
    public synchronized List<String[]> owned() {
        return new ArrayList<>(mOwned);
    }

    /** Removes the owned purchase with this token; false when none has it. */
    public synchronized boolean consume(String token) {
        for (int i = 0; i < mOwned.size(); i++) {
            if (mOwned.get(i)[2].equals(token)) {
                mOwned.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The store's screen, built in code: the product with "paid" or "not paid", and a Button
     * tagged "close" that runs onClose.
     */
    public void showScreen(Activity screen, String product, View.OnClickListener onClose) {
        LinearLayout layout = new LinearLayout(screen);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(screen);
        text.setText(product + (isPaid() ? ": paid" : ": not paid"));
        layout.addView(text);
        Button close = new Button(screen);
        close.setText("Close");
        close.setTag("close");
        close.setOnClickListener(onClose);
        layout.addView(close);
        screen.setContentView(layout);
    }

    /** Whether a purchase of productId is owned (not yet consumed). */
    public synchronized boolean owns(String productId) {
        for (String[] purchase : mOwned) {
            if (purchase[3].equals(productId)) return true;
        }
        return false;
    }
}
