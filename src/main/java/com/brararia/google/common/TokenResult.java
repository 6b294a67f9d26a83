/*
 * Holds the answer that a TokenPendingResult collects. The setters are package-private, so only
 * code in this package fills it. They turn null into an empty string, and since the fields start
 * empty the getters never return null.
 */
package com.brararia.google.common;

/**
 * The outcome of one token request: its status code, and the auth code, email and id token it
 * got, each empty when it got none.
 */
public class TokenResult {
    /**
     * Stays 0 until setStatusCode runs.
     */
    private int statusCode;
    private String authCode = "";
    private String email = "";
    private String idToken = "";

    public int getStatusCode() {
        return statusCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode == null ? "" : authCode;
    }

    void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    void setIdToken(String idToken) {
        this.idToken = idToken == null ? "" : idToken;
    }
}
