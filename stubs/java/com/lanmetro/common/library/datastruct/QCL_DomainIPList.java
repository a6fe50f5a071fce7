/*
 * Stand-in for the maker's list of a NAS's addresses and ports, as its access list reports them.
 */
package com.lanmetro.common.library.datastruct;

import java.util.ArrayList;
import java.util.HashMap;

public class QCL_DomainIPList {
    private ArrayList<String> mLanIPs = new ArrayList<>();
    private String mMyCloudNas = "";
    private String mCloudLink = "";
    private String mExtIP = "";
    private String mDDNS = "";
    private String mInnerPort = "";
    private String mInnerPortSsl = "";
    private String mExternalPort = "";
    private String mExternalPortSsl = "";

    public void setLanIPs(ArrayList<String> lanIPs) { mLanIPs = lanIPs != null ? lanIPs : new ArrayList<String>(); }

    /** The LAN addresses keyed by themselves. */
    public HashMap<String, String> getLanIPsHashMap() {
        HashMap<String, String> map = new HashMap<>();
        for (String ip : mLanIPs) {
            map.put(ip, ip);
        }
        return map;
    }

    public String getMyCloudNas() { return mMyCloudNas; }
    public void setMyCloudNas(String value) { mMyCloudNas = nonNull(value); }
    public void setCloudLink(String value) { mCloudLink = nonNull(value); }
    public String getExtIP() { return mExtIP; }
    public void setExtIP(String value) { mExtIP = nonNull(value); }
    public String getDDNS() { return mDDNS; }
    public void setDDNS(String value) { mDDNS = nonNull(value); }
    public String getInnerPort() { return mInnerPort; }
    public void setInnerPort(String value) { mInnerPort = nonNull(value); }
    public String getInnerPortSsl() { return mInnerPortSsl; }
    public void setInnerPortSsl(String value) { mInnerPortSsl = nonNull(value); }
    public String getExternalPort() { return mExternalPort; }
    public void setExternalPort(String value) { mExternalPort = nonNull(value); }
    public String getExternalPortSsl() { return mExternalPortSsl; }
    public void setExternalPortSsl(String value) { mExternalPortSsl = nonNull(value); }

    public QCL_DomainIPList getDomainIPList() {
        return this;
    }

    public void setDomainIPList(QCL_DomainIPList other) {
        if (other == null) {
            return;
        }
        mLanIPs = new ArrayList<>(other.mLanIPs);
        mMyCloudNas = other.mMyCloudNas;
        mCloudLink = other.mCloudLink;
        mExtIP = other.mExtIP;
        mDDNS = other.mDDNS;
        mInnerPort = other.mInnerPort;
        mInnerPortSsl = other.mInnerPortSsl;
        mExternalPort = other.mExternalPort;
        mExternalPortSsl = other.mExternalPortSsl;
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
