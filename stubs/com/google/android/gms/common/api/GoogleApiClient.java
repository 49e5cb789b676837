// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: there is no
// sign-in; connect() connects at once and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<Scope> scopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<Api> apis;
    private final List<Scope> scopes;
    private final List<ConnectionCallbacks> callbacks;
    private volatile boolean connected;

    private GoogleApiClient(Builder b) {
        context = b.context;
        apis = new ArrayList<Api>(b.apis);
        scopes = new ArrayList<Scope>(b.scopes);
        callbacks = new ArrayList<ConnectionCallbacks>(b.callbacks);
    }

    public Context getContext() {
        return context;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    public boolean hasScope(Scope scope) {
        return scopes.contains(scope);
    }

    /** Connects and calls onConnected; does nothing when already connected. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : callbacks) {
            // The callbacks run inside connect(), on the caller's thread with a null hint; Play
            // services connects in the background and calls back later on the main thread.
            c.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Drops the connection (there is no account to forget here), reports success and connects
     * again on the main thread, after the caller has seen the result.
     */
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        connected = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
        return new PendingResult<Status>(new Status(Status.SUCCESS, null));
    }
}
