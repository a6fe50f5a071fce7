/*
 * Stand-in for the maker's NAS identity pair (CUID and first MAC address).
 */
package com.lanmetro.common.library.datastruct;

public class QCL_CuidInfo {
    private String mCuid = "";
    private String mMac0 = "";

    public String getCuid() { return mCuid; }
    public void setCuid(String cuid) { mCuid = cuid != null ? cuid : ""; }
    public String getMac0() { return mMac0; }
    public void setMac0(String mac0) { mMac0 = mac0 != null ? mac0 : ""; }
}
