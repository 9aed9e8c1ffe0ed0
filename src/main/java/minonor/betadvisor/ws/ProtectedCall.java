/*
 * Base for web-service calls that need a logged-in user. It runs the subclass request as the
 * stored user. If the session is already expired, or a response reports it expired, it logs in
 * once more with the stored credentials and retries. A second expiry or a failed login is passed
 * on as a session expiry followed by a failure.
 */
package minonor.betadvisor.ws;

import android.content.Context;

import it.fennozo.util.WSCall;
import it.fennozo.util.WSCallback;
import it.fennozo.util.WSError;

import minonor.betadvisor.model.User;
import minonor.betadvisor.util.UserUtils;
import minonor.betadvisor.ws.session.LoginCall;

public abstract class ProtectedCall<T> extends WSCall<T> {

    public ProtectedCall(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        User user = UserUtils.getUser(getContext());
        if (user != null) {
            if (user.isSessionExpired()) {
                sessionExpired = true;
                relogin();
            } else {
                executeAs(user);
            }
        } else {
            // sessionExpired is still false at this point, so this failure never triggers a
            // relogin.
            onFailure("Must be logged in.");
        }
    }

    private WSCallback<User> loginCallback = new WSCallback<User>() {
        @Override
        public void onSuccess(User user) {
            onLoginSuccess(user);
        }

        @Override
        public void onFailure(WSError... errors) {
            onLoginFailure(errors);
        }
    };

    /**
     * Needs a stored user to exist. Forces a login with the stored auth type and credentials;
     * reloginInvoked is never reset, so each call object logs in again at most once.
     */
    private void relogin() {
        reloginInvoked = true;
        User user = UserUtils.getUser(getContext());
        LoginCall loginCall = new LoginCall(user.getAuthType(), user.getUsername(),
                user.getPassword(), getContext());
        loginCall.setForce(true);
        loginCall.setCallback(loginCallback);
        loginCall.execute();
    }

    private boolean sessionExpired = false;
    private boolean reloginInvoked = false;

    @Override
    protected void onSessionExpired() {
        sessionExpired = true;
    }

    @Override
    protected void onFailure(WSError... errors) {
        if (sessionExpired) {
            // First expiry: log in again and retry instead of failing
            if (!reloginInvoked) {
                relogin();
                return;
            }
            super.onSessionExpired();
        }
        super.onFailure(errors);
    }

    /**
     * Clears the flag before retrying, so a retry that succeeds ends normally. A second expiry
     * sets the flag again, and because reloginInvoked is true, onFailure then reports it.
     */
    private void onLoginSuccess(User user) {
        sessionExpired = false;
        executeAs(user);
    }

    private void onLoginFailure(WSError... errors) {
        onFailure(errors);
    }

    protected abstract void executeAs(User user);
}
