/*
 * Delivers connectivity changes to registered listeners through one process-wide receiver. The
 * receiver instance lives in SingletonHolder and is created on first use; register and unregister
 * attach it to a context for the connectivity broadcast, while addListener and removeListener edit
 * its listener list before or after registration. On each broadcast onReceive asks NetworkUtils
 * for the current NetworkType and notifies every listener, calling onNetworkLost for NETWORK_NO
 * and onNetworkChanged otherwise.
 */
package com.weltalin.ad.sdk.net.netdector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * Null listeners are ignored, and a listener already in the list is not added twice.
     */
    public static void addListener(NetworkStateListener listener) {
        if (null == listener) {
            return;
        }
        if (!SingletonHolder.INSTANCE.listeners.contains(listener)) {
            SingletonHolder.INSTANCE.listeners.add(listener);
        }
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(SingletonHolder.INSTANCE, filter);
    }

    public static void removeListener(NetworkStateListener listener) {
        if (null == listener) {
            return;
        }
        if (null == SingletonHolder.INSTANCE.listeners) {
            return;
        }
        SingletonHolder.INSTANCE.listeners.remove(listener);
    }

    public static void unregister(Context context) {
        // The receiver must have been registered with this context; Android throws
        // IllegalArgumentException otherwise.
        context.unregisterReceiver(SingletonHolder.INSTANCE);
    }

    private static final String TAG = NetStateChangeReceiver.class.getSimpleName();

    private static class SingletonHolder {
        private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    }

    /**
     * A copy-on-write list, so broadcasts can iterate it while listeners are added or removed from
     * other threads.
     */
    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkType type = NetworkUtils.getNetworkType(context);
            notifyListeners(type);
        }
    }

    private void notifyListeners(NetworkType type) {
        if (type == NetworkType.NETWORK_NO) {
            // Iterates a snapshot of the list, so listeners added or removed during the
            // callback take effect from the next event.
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkLost();
            }
        } else {
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }
    }
}
