// Stand-in for Google Play services (served only as an AAR).
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String scopeUri) {
        this.uri = scopeUri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
