/*
 * Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), a sign-in service that no registry
 * here serves. Nobody is signed in to Google here: there is an account only when a test's own call gives one.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    public static void setLastSignedInAccount(GoogleSignInAccount signedInAccount) {
        account = signedInAccount;
    }
}
