// Stand-in for Google Play services (play-services-auth is served only as an AAR and needs Google
// Play services on the device): an API a client may connect to.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
