/** Stand-in for Google sign-in's GoogleSignInOptions (not the real library): the server client id asked for. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            // Copies only the server client id; the library's builder also copies scopes and other
            // options.
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
