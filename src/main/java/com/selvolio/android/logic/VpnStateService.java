package com.selvolio.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the VPN's connection state and error state for the screens, the status notification and
 * the connector. CharonVpnService drives both; every change is told to the registered listeners.
 * Bound in-process through LocalBinder. Its setters run on the main thread.
 */
public class VpnStateService extends Service {
    private final IBinder binder = new LocalBinder();
    /**
     * Copy-on-write lets a listener unregister itself during notification without
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<VpnStateListener> listeners = new CopyOnWriteArraySet<>();
    private VpnState state = VpnState.DISABLED;
    private VpnErrorState errorState = VpnErrorState.NO_ERROR;

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public VpnState getState() {
        return state;
    }

    public VpnErrorState getErrorState() {
        return errorState;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Package-private, so only the logic package changes the state.
     */
    void setState(VpnState state) {
        // Setting the same state again notifies nobody.
        if (this.state == state) return;
        this.state = state;
        notifyListeners();
    }

    void setErrorState(VpnErrorState errorState) {
        if (this.errorState == errorState) return;
        this.errorState = errorState;
        notifyListeners();
    }

    private void notifyListeners() {
        // Each setter notifies on its own, so after setErrorState the state may still be the old
        // one.
        for (VpnStateListener listener : listeners) {
            listener.stateChanged();
        }
    }
}
