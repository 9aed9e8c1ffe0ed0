/*
 * Registers a new account by email and password, then sends the user to the login screen. The
 * signup button validates the three fields locally before calling register. Only a successful
 * callback records a signUp event in the data layer, shows a success message, opens LoginActivity
 * and closes this screen. The remaining controls close the screen or open the terms or login
 * screens.
 */
package minonor.betadvisor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tagmanager.DataLayer;

import it.fennozo.util.Strings;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import minonor.betadvisor.R;
import minonor.betadvisor.model.User;

@ContentView(R.layout.activity_signup)
public class SignupActivity extends SocialLoginActivity {

  @InjectView(R.id.signup_cancel_button) ImageView cancelButton;
  @InjectView(R.id.signup_title) TextView signupTitle;
  @InjectView(R.id.signup_username_input) EditText usernameInput;
  @InjectView(R.id.signup_password_input) EditText passwordInput;
  @InjectView(R.id.signup_password_confirm_input) EditText passwordConfirmInput;
  @InjectView(R.id.signup_button) Button signupButton;
  @InjectView(R.id.signup_agree_terms) TextView termsLink;
  @InjectView(R.id.or_label) TextView orLabel;
  @InjectView(R.id.signup_login_link) TextView loginLink;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    signupTitle.setTypeface(fontsConfig.getSectionFont());

    usernameInput.setTypeface(fontsConfig.getContentFont());
    passwordInput.setTypeface(fontsConfig.getContentFont());
    passwordConfirmInput.setTypeface(fontsConfig.getContentFont());

    signupButton.setTypeface(fontsConfig.getContentFont());
    signupButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // username is final because the anonymous callback below reads it for the analytics event.
        final String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordConfirm = passwordConfirmInput.getText().toString();
        // If any field is empty the click does nothing and shows no message. Otherwise the email
        // format is checked before the password match, so only the first problem is reported.
        if (Strings.isNotEmpty(username) && Strings.isNotEmpty(password) && Strings.isNotEmpty(passwordConfirm)) {
          if (!Strings.isEmailAddress(username)) {
            showMessage(R.string.invalid_email);
          } else if (!password.equals(passwordConfirm)) {
            showMessage(R.string.confirm_password_failure);
          } else {
            // Only onSuccess is overridden; failures are left to the Callback's own handling with
            // the given message.
            betAdvisor.register(username, password, new Callback<User>("Failed to sign up") {
              @Override
              public void onSuccess(User user) {
                dataLayer.push(DataLayer.mapOf("event", "signUp", "signUpUser", username));
                showMessage(R.string.signup_success);

                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the signup screen, so back navigation from login skips it.
                finish();
              }
            });
          }
        }
      }
    });

    termsLink.setTypeface(fontsConfig.getContentFont());
    termsLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SignupActivity.this, TermsAndConditionsActivity.class);
        startActivity(intent);
      }
    });

    orLabel.setTypeface(fontsConfig.getContentFont());
    loginLink.setTypeface(fontsConfig.getContentFont());
    loginLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Unlike a successful signup, this link does not finish, so the signup screen stays on the
        // back stack beneath login.
        Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
        startActivity(intent);
      }
    });
  }

  @Override
  protected int getScreenNameResourceId() {
    return R.string.screen_name_signup;
  }

}
