/*
 * Stand-in for the maker's LAN NAS search. It sends a search datagram to the address the settings
 * name (system properties nas.search.host, default 127.0.0.1, and nas.search.port, default 8097)
 * the given number of times, one second apart, and posts every new list of answers to the handler
 * as message 0 with an ArrayList of QtsUdpRemoteNAS.
 */
package com.lanmetro.qdk.qtsudp.udpsearch;

import android.app.Activity;
import android.os.Handler;

import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class QtsUdpSearchController {
    public static final String SEARCH_REQUEST = "NAS_SEARCH";
    private static final int MSG_SEARCH_RESULT = 0;

    private final int mTimes;
    private final Handler mHandler;
    private volatile DatagramSocket mSocket = null;
    private Thread mThread = null;

    public QtsUdpSearchController(Activity activity, int times, Handler handler) {
        mTimes = times;
        mHandler = handler;
    }

    public synchronized void startSearchNAS() throws SocketException {
        stopSearchNAS();
        final DatagramSocket socket = new DatagramSocket();
        socket.setSoTimeout(1000);
        mSocket = socket;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                search(socket);
            }
        });
        mThread.start();
    }

    public synchronized void stopSearchNAS() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public int GetRemoteNASType(QtsUdpRemoteNAS nas) {
        return nas.getDeviceModelName().toLowerCase().startsWith("tgb")
                ? QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE : QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS;
    }

    private void search(DatagramSocket socket) {
        Map<String, QtsUdpRemoteNAS> found = new LinkedHashMap<>();
        try {
            InetAddress address = InetAddress.getByName(System.getProperty("nas.search.host", "127.0.0.1"));
            int port = Integer.getInteger("nas.search.port", 8097);
            byte[] request = SEARCH_REQUEST.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < mTimes && !socket.isClosed(); i++) {
                socket.send(new DatagramPacket(request, request.length, address, port));
                long end = System.currentTimeMillis() + 1000;
                while (System.currentTimeMillis() < end) {
                    byte[] buffer = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    QtsUdpRemoteNAS nas = new QtsUdpRemoteNAS(
                            new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                    String key = nas.getIPAddress() + ":" + nas.getPort();
                    if (!found.containsKey(key)) {
                        found.put(key, nas);
                        mHandler.obtainMessage(MSG_SEARCH_RESULT, new ArrayList<>(found.values())).sendToTarget();
                    }
                }
            }
        } catch (Exception e) {
            // the socket was closed by stopSearchNAS, or the address cannot be reached
        }
    }
}
