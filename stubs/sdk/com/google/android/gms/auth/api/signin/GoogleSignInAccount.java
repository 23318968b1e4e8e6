/** Stand-in for Google sign-in's GoogleSignInAccount (not the real library): a user id and its id token. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /** Names the user but leaves the token out, so it can be logged. */
    @Override
    public String toString() {
        return "{GoogleSignInAccount id:" + id + "}";
    }
}
