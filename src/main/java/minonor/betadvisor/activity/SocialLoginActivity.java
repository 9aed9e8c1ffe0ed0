/*
 * Base for login screens. The Facebook and Google buttons send the id and token of an already
 * signed-in social account to the server, with this activity as the callback. While that request
 * runs, a single progress dialog replaces this activity's network operation listener, and both
 * outcomes undo the swap. On success it opens the screen built from the intent's push payload when
 * that payload is for the logged-in user, otherwise Home, clearing the task. On failure it reports
 * the errors.
 */
package minonor.betadvisor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import javax.inject.Inject;

import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.fonts.FontsConfig;
import minonor.betadvisor.model.PushPayload;
import minonor.betadvisor.model.User;
import minonor.betadvisor.ws.BetAdvisor;

/**
 * Base activity for the screens that log the user in, with the Facebook and Google buttons.
 * After a login it opens the screen of the push notification that brought the user here, or Home.
 */
public abstract class SocialLoginActivity extends BaseActivity implements WSCallback<User> {

    public static final String EXTRA_PUSH_PAYLOAD = "extra_push_payload";

    protected final String TAG = getClass().getName();

    @Inject
    BetAdvisor betAdvisor;

    @Inject
    FontsConfig fontsConfig;

    @InjectView(R.id.login_with_google_button)
    Button loginWithGoogleButton;

    @InjectView(R.id.login_with_facebook_button)
    Button loginWithFacebookButton;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginWithFacebookButton.setTypeface(fontsConfig.getContentFont());
        loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the Facebook SDK already holds a current token. With no token,
                // the click does nothing.
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    betAdvisor.loginWithFacebook(token.getUserId(), token.getToken(), SocialLoginActivity.this);
                    startUnifiedNetworkOperation();
                }
            }
        });

        loginWithGoogleButton.setTypeface(fontsConfig.getContentFont());
        loginWithGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise needs an account already signed in with Google. A null account makes
                // the click do nothing.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SocialLoginActivity.this);
                if (account != null) {
                    betAdvisor.loginWithGooglePlus(account.getId(), account.getIdToken(), SocialLoginActivity.this);
                    startUnifiedNetworkOperation();
                }
            }
        });
    }

    /**
     * Shows one progress dialog over the whole login, instead of one for each of its requests.
     */
    protected void startUnifiedNetworkOperation() {
        // Detaches this activity from the network manager's operation events and shows an
        // indeterminate, non-cancelable dialog. stopUnifiedNetworkOperation reattaches the
        // activity.
        networkManager.removeNetworkOperationListener(this);
        progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
    }

    private void stopUnifiedNetworkOperation() {
        // The null check lets stopping run even when no dialog is showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        networkManager.addNetworkOperationListener(this);
    }

    @Override
    public void onSuccess(User user) {
        stopUnifiedNetworkOperation();

        PushPayload payload = getIntent().getParcelableExtra(EXTRA_PUSH_PAYLOAD);
        // Falls back to Home when there is no payload, when the payload is for another user, or
        // when buildIntent returns null.
        Intent intent = payload != null && payload.isFor(user) ? payload.buildIntent(this) : null;
        if (intent == null) {
            intent = new Intent(this, HomeActivity.class);
        }
        // Clears the back stack so that pressing back does not return to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(WSError... errors) {
        stopUnifiedNetworkOperation();
        processErrors("Failed to login", errors);
    }
}
