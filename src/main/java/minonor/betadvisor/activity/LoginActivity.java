/*
 * Email-and-password login screen that prefills the username from the stored user, checks the
 * input, and hands the credentials to betAdvisor. The login button's handler rejects blank fields
 * silently and shows a message for a non-email username. If a different user is stored, it logs
 * that user out before logging in. Every route to a login request goes through login(). The cancel
 * icon closes the screen and the signup link opens SignupActivity.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.fennozo.util.Strings;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.User;

/**
 * RoboGuice injects the views below once the layout is set, so they are read only after
 * super.onCreate.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends SocialLoginActivity {

    @InjectView(R.id.login_cancel_button)
    ImageView cancelButton;
    @InjectView(R.id.login_title)
    TextView loginTitle;
    @InjectView(R.id.login_username_input)
    EditText usernameInput;
    @InjectView(R.id.login_password_input)
    EditText passwordInput;
    @InjectView(R.id.login_button)
    Button loginButton;
    @InjectView(R.id.or_label)
    TextView orLabel;
    @InjectView(R.id.login_signup_link)
    TextView signupLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginTitle.setTypeface(fontsConfig.getSectionFont());

        usernameInput.setTypeface(fontsConfig.getContentFont());
        // Captured once as final, so the click handler compares against the user stored when the
        // screen was created, not at click time.
        final User user = betAdvisor.getUser();
        if (user != null) {
            usernameInput.setText(user.getUsername());
        }

        passwordInput.setTypeface(fontsConfig.getContentFont());
        loginButton.setTypeface(fontsConfig.getContentFont());
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String username = usernameInput.getText().toString();
                final String password = passwordInput.getText().toString();

                // If either field is empty, nothing happens and no message is shown.
                if (Strings.isNotEmpty(username) && Strings.isNotEmpty(password)) {
                    // For example, "bob" passes the emptiness check but fails here, so only the
                    // invalid_email message appears.
                    if (!Strings.isEmailAddress(username)) {
                        showMessage(R.string.invalid_email);
                    } else {
                        // No stored user, or the same username, logs in directly; a different
                        // username ends the old session first.
                        if (user == null || user.getUsername().equals(username)) {
                            login(username, password);
                        } else {
                            betAdvisor.logout(new WSCallback<Void>() {
                                @Override
                                public void onSuccess(Void result) {
                                    login(username, password);
                                }

                                @Override
                                public void onFailure(WSError... errors) {
                                    // With no errors the joined string is empty, so the logged
                                    // text ends without a colon.
                                    final String errorString = Strings.join("\n", errors);
                                    Log.d(TAG, "Failed to logout the old user" + (Strings.isNotEmpty(errorString) ? ":\n" + errorString : ""));
                                    // Login still proceeds after a failed logout, so a logout
                                    // error never blocks the new login.
                                    login(username, password);
                                }
                            });
                        }
                    }
                }
            }
        });

        orLabel.setTypeface(fontsConfig.getContentFont());

        signupLink.setTypeface(fontsConfig.getContentFont());
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignupActivity is started on top of this screen, which is not finished, so
                // returning from signup lands back here.
                final Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getScreenNameResourceId() {
        // Supplies the screen-name string resource that the base class asks for.
        return R.string.screen_name_login;
    }

    private void login(String username, String password) {
        // Passes this activity along with the credentials, then calls the base class's
        // startUnifiedNetworkOperation.
        betAdvisor.login(username, password, this);
        startUnifiedNetworkOperation();
    }
}
