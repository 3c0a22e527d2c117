// Stand-in support (no outside library): the signed-in account of each stand-in sign-in service
// (Google Sign-In, Facebook login, Naver login), kept in the app's SharedPreferences until sign-out.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

public final class SignedInAccounts {

    private SignedInAccounts() {
    }

    private static SharedPreferences prefs(Context context, String service) {
        return context.getApplicationContext()
                .getSharedPreferences("standin_signin_" + service, Context.MODE_PRIVATE);
    }

    /** Signs the e-mail in on the service, with a new access token. */
    public static void save(Context context, String service, String email) {
        prefs(context, service).edit()
                .putString("email", email)
                .putString("token", UUID.randomUUID().toString())
                .putLong("time", System.currentTimeMillis())
                .apply();
    }

    public static void clear(Context context, String service) {
        prefs(context, service).edit().clear().apply();
    }

    /** The signed-in e-mail, or null. */
    public static String email(Context context, String service) {
        return prefs(context, service).getString("email", null);
    }

    public static String token(Context context, String service) {
        return prefs(context, service).getString("token", null);
    }

    /** When the account signed in (ms), 0 when none. */
    public static long time(Context context, String service) {
        return prefs(context, service).getLong("time", 0);
    }

    /** The service's user id of an e-mail: the same e-mail is the same user on one service. */
    public static String userId(String service, String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (service + ":" + email.trim().toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, Arrays.copyOf(digest, 8)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
