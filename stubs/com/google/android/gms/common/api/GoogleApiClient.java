// Stand-in for Google Play services' API client. Sign-in is asked for once per run: the first
// connect() fails with a resolution, every later one succeeds. Outcomes arrive on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    // set by the first connect() of the run
    private static boolean signInAsked;

    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * signInAsked is static, so the first connect of a run fails for every client whatever the
     * account's state, unlike Play services.
     */
    public void connect() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        final boolean needsSignIn = !signInAsked;
        signInAsked = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // disconnect() came first
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (needsSignIn) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent("com.google.android.gms.common.SIGN_IN")));
                } else {
                    connected = true;
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public static class Builder {
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        /**
         * The context is dropped, and build() needs no added API, where Play services' build()
         * throws if none was added.
         */
        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks = listener;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            connectionFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks, connectionFailedListener);
        }
    }
}
