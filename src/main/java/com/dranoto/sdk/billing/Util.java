/*
 * Builds the JSON bodies for payloads and receipts and encrypts them with encryptAesWithRsa,
 * inherited from DranoToSdkCommon. Each receipt method produces a JSON string of the form {"key":
 * ..., "data": ...} that holds the encrypted keys and the encrypted data.
 */
package com.dranoto.sdk.billing;

import com.dranoto.sdk.util.CryptUtil;
import com.dranoto.sdk.util.DranoToSdkCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Util extends DranoToSdkCommon {

    private static CryptUtil.CryptObject baseEncrypt(String plainString) throws Exception {
        // Not declared here, so the call resolves to the static method inherited from
        // DranoToSdkCommon.
        return encryptAesWithRsa(plainString);
    }

    protected static JSONObject getPayloadJsonObject(String userInfoToken, String channel) throws JSONException {
        return new JSONObject().put("o", userInfoToken).put("c", channel);
    }

    private static String encrypt(String plainString) throws Exception {
        CryptUtil.CryptObject object = baseEncrypt(plainString);
        // The keys and data fields of the CryptObject are copied as they are into the "key" and
        // "data" fields.
        return new JSONObject().put("key", object.keys).put("data", object.data).toString();
    }

    protected static String getPurchaseReceipt(String signature) throws Exception {
        return encrypt(signature);
    }

    /**
     * billingToken goes under "billing_token" and receipt under "receipt", and the body's string
     * form is then encrypted.
     */
    protected static String getPurchaseReceipt(String billingToken, String receipt) throws Exception {
        JSONObject body = new JSONObject().put("billing_token", billingToken)
                .put("receipt", receipt);

        return encrypt(body.toString());
    }

    /**
     * The receipt array, for example one from ConsumableReceipt.toJSONArray, is nested as the
     * "receipt" field before encryption.
     */
    protected static String getConsumableReceipt(String market, JSONArray receipt, String userToken) throws Exception {
        JSONObject body = new JSONObject().put("market", market)
                .put("user_token", userToken)
                .put("receipt", receipt);

        return encrypt(body.toString());
    }
}
