// Stand-in for Google Play services (served only as an AAR): a client of the APIs it was built
// with, connected in this process.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Map<Api<?>, Object> apis;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();

        public Builder(Context context) {
        }

        /**
         * The scope is dropped here, whereas the real Builder requests it at connect.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(new HashMap<>(apis));
        }
    }

    public void connect(int signInMode) {
        // The client connects at once here, whereas the real connect is asynchronous and reports
        // through connection callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.containsKey(api);
    }

    /** The options the API was added with. */
    @SuppressWarnings("unchecked")
    public <O> O options(Api<O> api) {
        return (O) apis.get(api);
    }
}
