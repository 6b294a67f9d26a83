// Stand-in for Google sign-in (served only as an AAR): what a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

public final class GoogleSignInOptions {
    /**
     * This default asks for nothing here, whereas in Play services it asks for the games-lite
     * scope.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new Builder().build();

    String serverClientId;
    boolean serverAuthCodeRequested;
    boolean idTokenRequested;
    boolean emailRequested;
    String accountName;
    final List<String> scopes = new ArrayList<>();

    private GoogleSignInOptions() {}

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        private Builder() {}

        public Builder(GoogleSignInOptions base) {
            options.serverClientId = base.serverClientId;
            options.serverAuthCodeRequested = base.serverAuthCodeRequested;
            options.idTokenRequested = base.idTokenRequested;
            options.emailRequested = base.emailRequested;
            options.accountName = base.accountName;
            options.scopes.addAll(base.scopes);
        }

        /**
         * forceCodeForRefreshToken is ignored here, whereas Play services uses it to ask for a
         * code that can be exchanged for a refresh token.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            options.serverClientId = serverClientId;
            options.serverAuthCodeRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.serverClientId = serverClientId;
            options.idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            options.emailRequested = true;
            return this;
        }

        public Builder requestScopes(com.google.android.gms.common.api.Scope scope) {
            options.scopes.add(scope.toString());
            return this;
        }

        public Builder setAccountName(String accountName) {
            options.accountName = accountName;
            return this;
        }

        public GoogleSignInOptions build() {
            Builder copy = new Builder(options);
            return copy.options;
        }
    }
}
