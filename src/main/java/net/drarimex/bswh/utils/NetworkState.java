/*
 * Tracks connectivity from ConnectivityManager callbacks, and the first instance built becomes the
 * static instance. onLost clears connected only when the lost network equals the last one reported
 * available.
 */
package net.drarimex.bswh.utils;

import android.net.ConnectivityManager;
import android.net.Network;

public class NetworkState extends ConnectivityManager.NetworkCallback{

    public static NetworkState instance;

    public boolean connected;
    public Network network;

    public NetworkState() {
        connected = false;
        if (instance == null)
            instance = this;
    }

    @Override
    public void onAvailable(Network network) {
        connected = true;
        this.network = network;
    }

    @Override
    public void onLost(Network network) {
        connected = !this.network.equals(network);
    }
}
