/*
 * Stand-in for the maker's login address entry: one address and port to try, with its kind.
 */
package com.lanmetro.common.library.datastruct;

public class QCL_IPInfoItem {
    private final String mAddress;
    private final String mPort;
    private final int mCheckCuidStatus;
    private final int mConnectIPType;
    private final int mPorttype;
    private final boolean mOneTry;
    private final boolean mUseUserInputPort;
    private String mCuid = "";

    public QCL_IPInfoItem(String address, String port, int checkCuidStatus, int connectIPType, int porttype,
            boolean oneTry, boolean useUserInputPort) {
        mAddress = address != null ? address : "";
        mPort = port != null ? port : "0";
        mCheckCuidStatus = checkCuidStatus;
        mConnectIPType = connectIPType;
        mPorttype = porttype;
        mOneTry = oneTry;
        mUseUserInputPort = useUserInputPort;
    }

    public String getAddress() { return mAddress; }
    public String getPort() { return mPort; }
    public int getCheckCuidStatus() { return mCheckCuidStatus; }
    public int getConnectIPType() { return mConnectIPType; }
    public int getPorttype() { return mPorttype; }
    public boolean getOneTry() { return mOneTry; }
    public boolean isUseUserInputPort() { return mUseUserInputPort; }
    public String getCuid() { return mCuid; }
}
