/*
 * Stand-in for the Facebook SDK's access token (see FacebookSdk). Nobody is signed in to Facebook here:
 * there is a current token only when a test's own call sets one (an account id and a token).
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This stub only stores the token. The SDK also caches it and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
