/*
 * Stand-in for the vendor's P2P tunnel (a cloud relay service with native code): not available
 * here. The singleton exists but opens no tunnel.
 */
package com.zendavel.tutkcontroller;

public class TutkTunnelWrapper {
    private static final TutkTunnelWrapper sInstance = new TutkTunnelWrapper();

    public static TutkTunnelWrapper acquireSingletonObject() {
        return sInstance;
    }

    /** -1: no tunnel is open. */
    public int getTUTKConnectionMode() {
        return -1;
    }
}
