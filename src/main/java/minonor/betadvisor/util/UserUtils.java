/*
 * Stores the current User as a serialized preference under one key and reads it back;
 * expireSession loads that stored user, flags its session as expired and writes it back.
 */
package minonor.betadvisor.util;

import android.content.Context;

import it.fennozo.util.Preferences;

import minonor.betadvisor.model.User;

public class UserUtils {

    public static final String PREF_USER = "pref_bet_advisor_user";

    private UserUtils() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    public static User getUser(Context context) {
        return Preferences.getSerializable(PREF_USER, null, context);
    }

    public static void setUser(User user, Context context) {
        Preferences.setSerializable(PREF_USER, user, context);
    }

    public static void expireSession(Context context) {
        User user = getUser(context);
        // Does nothing when no user is stored.
        if (user != null) {
            user.setSessionExpired(true);
            setUser(user, context);
        }
    }
}
