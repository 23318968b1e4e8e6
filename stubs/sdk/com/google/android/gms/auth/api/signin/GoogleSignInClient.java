/**
 * Stand-in for Google sign-in's GoogleSignInClient (not the real library): the sign-in intent
 * (ACTION_SIGN_IN, with the server client id in EXTRA_SERVER_CLIENT_ID), and sign-out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.standin.action.SIGN_IN";
    /** String extra of the sign-in intent: the server client id the id token is asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.standin.SERVER_CLIENT_ID";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
    }

    /** Nothing to forget: the stand-in keeps no signed-in account, each sign-in is answered anew. */
    public void signOut() {
    }
}
