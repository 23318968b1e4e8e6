/**
 * Stand-in for Google sign-in's GoogleSignIn (not the real library). There is no Google account
 * here: the client's sign-in intent is started for result, and whoever plays the user answers
 * with the result data that getSignedInAccountFromIntent reads. Data with EXTRA_ID and
 * EXTRA_ID_TOKEN signs that account in; no data (the user backed out) is SIGN_IN_CANCELLED;
 * EXTRA_ERROR_MESSAGE, or data without an account, is SIGN_IN_FAILED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;

public final class GoogleSignIn {
    /** String extra of a sign-in result: the Google user id of the account that signed in. */
    public static final String EXTRA_ID = "com.google.standin.ID";
    /** String extra of a sign-in result: the id token issued for the server client id. */
    public static final String EXTRA_ID_TOKEN = "com.google.standin.ID_TOKEN";
    /** String extra of a sign-in result: why the sign-in failed. */
    public static final String EXTRA_ERROR_MESSAGE = "com.google.standin.ERROR_MESSAGE";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) throws ApiException {
        if (data == null) {
            throw new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "The sign-in was cancelled");
        }
        String error = data.getStringExtra(EXTRA_ERROR_MESSAGE);
        String id = data.getStringExtra(EXTRA_ID);
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (error == null && (id == null || id.isEmpty() || idToken == null || idToken.isEmpty())) {
            error = "The sign-in result has no account";
        }
        if (error != null) {
            throw new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, error);
        }
        return new GoogleSignInAccount(id, idToken);
    }
}
