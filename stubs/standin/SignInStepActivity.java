// Stand-in (no outside library): the sign-in step shared by the stand-ins of Google Sign-In,
// Facebook login and Naver login — the service's own screen where the user gives the account (an
// e-mail) or cancels. Views are built in code and found by tag: "email", "sign_in", "cancel".
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInStepActivity extends Activity {

    public static final String EXTRA_SERVICE = "standin.signin.SERVICE";
    public static final String EXTRA_EMAIL = "standin.signin.EMAIL";
    private static final String EXTRA_CALLBACK = "standin.signin.CALLBACK";

    /** Gets the e-mail given on the step, or null when the user cancelled. */
    public interface Callback {
        void onResult(String email);
    }

    private static Callback sPending;

    private String mEmail;

    /** The step for a caller that takes the result in onActivityResult (RESULT_OK + EXTRA_EMAIL). */
    public static Intent newIntent(Context context, String service) {
        return new Intent(context, SignInStepActivity.class).putExtra(EXTRA_SERVICE, service);
    }

    /** The step for a caller with no onActivityResult: the result goes to callback on finish. */
    public static void start(Activity activity, String service, Callback callback) {
        sPending = callback;
        activity.startActivity(newIntent(activity, service).putExtra(EXTRA_CALLBACK, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setTag("service");
        title.setText(getIntent().getStringExtra(EXTRA_SERVICE));
        root.addView(title);

        final EditText email = new EditText(this);
        email.setTag("email");
        email.setHint("e-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(email);

        Button signIn = new Button(this);
        signIn.setTag("sign_in");
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = email.getText().toString().trim();
                if (text.isEmpty()) {
                    email.setError("e-mail");
                    return;
                }
                mEmail = text;
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, text));
                finish();
            }
        });
        root.addView(signIn);

        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(cancel);

        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        mEmail = null;
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (getIntent().getBooleanExtra(EXTRA_CALLBACK, false) && sPending != null) {
            Callback callback = sPending;
            sPending = null;
            callback.onResult(mEmail);
        }
    }
}
