// Stand-in for Google sign-in (served only as an AAR): the signed-in account, with what the
// sign-in asked for (null for what it did not ask).
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String serverAuthCode;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String serverAuthCode, String email, String idToken) {
        this.serverAuthCode = serverAuthCode;
        this.email = email;
        this.idToken = idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
