/*
 * Wraps photo-station list requests for one app context and reports each outcome as an int code.
 * The constructor starts a background lookup that fills mSession and mServer, while each list
 * method looks up a PhotoStation from the QmediaConnectionHelper singleton on the caller's thread
 * and writes the returned XML into the caller's data object through set. Most list methods also
 * refresh mSession first and pass "4.0.0" with the session firmware version to
 * QCL_FirmwareParserUtil.validNASFWversion before sending the request. The static getDomainListEX
 * builds the access-list URL itself and maps the reply's tags onto a QCL_DomainIPList.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.photostation.PhotoAlbumData;
import com.zendavel.qdk.qtshttp.photostation.PhotoListData;
import com.zendavel.qdk.qtshttp.photostation.PhotoLoginInfo;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoStationAPI {
    public final static int LIST_MODE_NONE = 0;
    public final static int LIST_MODE_RECENTLY_IMPORT = 1;
    public final static int LIST_MODE_RECENT_PHOTO_SHOOT = 2;
    public final static int LIST_MODE_SHARE_PHOTO = 3;
    public final static int LIST_MODE_PHOTO_FOLDER = 4;
    public final static int LIST_MODE_PHOTO_ALBUM = 5;
    public final static int LIST_MODE_PHOTO_ALBUM_PHOTO = 6;
    public final static int LIST_MODE_PHOTO_TIMELINE = 7;
    public final static int LIST_MODE_PHOTO_SMART_ALBUM =8;

    public final static int PER_PAGE_ITEM_NUM = 99;

    public static final String PHOTOSTAION_5_0_0 = "5.0.0";

    /**
     * mServer and mSession are written by the thread started in updateServer and read on caller
     * threads; volatile makes a newly written reference visible to those threads.
     */
    private volatile QCL_Server mServer = null;
    private volatile QCL_Session mSession = null;
    private static PhotoLoginInfo photoLoginInfo = null;
    private Context mContext = null;
    /**
     * Holds the code of the latest call among the list methods that use it: 0 for success, -1 when
     * a step throws, -2 when there is no station or the firmware check fails.
     */
    private int mRet = 0;
    private QBW_CommandResultController mCommandResultController = null;

    /**
     * The result controller is created before updateServer so the background thread can use it.
     * mServer stays null until that thread finishes, so hasServer can return false right after
     * construction.
     */
    public PhotoStationAPI(Context context){
        mCommandResultController = new QBW_CommandResultController();
        mContext = context;
        updateServer();
    }

    /**
     * Reports only whether the background lookup has stored a server; the session is not checked.
     */
    public boolean hasServer(){
        if(mServer == null)
            return false;
        else
            return true;
    }

    /**
     * Returns at once and does the lookup on a new thread. If getPhotoSession returns null,
     * mSession becomes null but mServer keeps its previous value.
     */
    public void updateServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(mCommandResultController);
                if(mSession!=null){
                    mServer = mSession.getServer();
                }        }
        }).start();
    }

    /**
     * Returns null when the reply is empty or any step throws. When the status tag is not 0, it
     * returns an empty QCL_DomainIPList. The scheme is https only when the server's SSL setting
     * equals "1". The host, the port and the sid then fill the three %s slots in that order.
     */
    public static QCL_DomainIPList getDomainListEX(QCL_Session session, QBW_CommandResultController crc) {
        String xmlString = null;
        QCL_DomainIPList domainIPList = null;

        try {
            xmlString = ListController.getRequest((session.getServer().getSSL().equals("1")?"https":"http")+String.format("://%s:%s/photo/api/utility.php?a=getAccessList&sid=%s&from=gphone",
                    session.getServerHost(), session.getPortInt(), session.getSid()), session, crc);
            DebugLog.log("xmlString: " + xmlString);
            // A null reply throws here and is caught, so it also yields null.
            if (xmlString.length() > 0) {
                QCL_CommonFunctions cf = new QCL_CommonFunctions(xmlString.toString());

                domainIPList = new QCL_DomainIPList();

                // A non-numeric status throws after domainIPList is created; the catch then
                // discards that object, so the caller gets null.
                if (Integer.parseInt(cf.getTagValue("status")) == 0) {
                    // LANIP_LIST holds comma-separated entries, and "A,B" becomes a two-item list.
                    // When that tag is empty, the single LANIP value becomes a one-item list
                    // instead.
                    String localIP = cf.getTagValue("LANIP_LIST");
                    if (!localIP.isEmpty()) {
                        String[] lanlistStrArray = localIP.split(",");
                        if (lanlistStrArray != null) {
                            ArrayList<String> list = new ArrayList<>(Arrays.asList(lanlistStrArray));
                            domainIPList.setLanIPs(list);
                        }
                    } else {
                        String localip = cf.getTagValue("LANIP");
                        ArrayList<String> list = new ArrayList<>();
                        list.add(localip);
                        domainIPList.setLanIPs(list);
                    }

                    // Port tags are stored as returned. The MyCloudNAS, CloudLink, EXTIP and DDNS
                    // values below are stored only when getTagValue returns non-null.
                    String internalport = cf.getTagValue("INNERPORT");
                    domainIPList.setInnerPort(internalport);

                    String internalportssl = cf.getTagValue("INNERPORT_SSL");
                    domainIPList.setInnerPortSsl(internalportssl);

                    String mycloudnasString = cf.getTagValue("MyCloudNAS");
                    if (mycloudnasString != null) {
                        domainIPList.setMyCloudNas(mycloudnasString);
                    }

                    String myCloudLink = cf.getTagValue("CloudLink");
                    if (myCloudLink != null) {
                        domainIPList.setCloudLink(myCloudLink);
                    }

                    String externalIP = cf.getTagValue("EXTIP");
                    if (externalIP != null) {
                        domainIPList.setExtIP(externalIP);
                    }

                    String externalport = cf.getTagValue("EXTPORT");
                    domainIPList.setExternalPort(externalport);

                    String externalportssl = cf.getTagValue("EXTPORT_SSL");
                    domainIPList.setExternalPortSsl(externalportssl);

                    String ddnsString = cf.getTagValue("DDNS");
                    if (ddnsString != null) {
                        domainIPList.setDDNS(ddnsString);
                    }
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
            // Drops any partly filled object so callers see null, not a half-parsed list, after an
            // exception.
            domainIPList = null;
        }

        return domainIPList;
    }

    /**
     * The session is refreshed before the firmware check so the version comes from the current
     * session. If that refresh leaves mSession null, the version lookup throws and the result is
     * -1. outData is set only on the path that returns 0.
     */
    public int getAllRecentlyListXML(final PhotoListData outData,
                                     final int type,
                                     final String orderby,
                                     final String sk,
                                     final String creator,
                                     final String folder,
                                     final String filter,
                                     final int listItemSize,
                                     final int orientation,
                                     final QtsHttpCancelController controller) {
        // Resets the shared field so a code left by an earlier call is not returned.
        mRet = 0;
        checkSession();
        PhotoStation station = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (station != null) {
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = station.getAllRecentlyListXML(type, orderby, sk, creator, folder, filter, listItemSize, orientation, controller);
                    outData.set(xmlStr);

                } else {
                    mRet = -2;
                }

            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        } else {
            mRet = -2;
        }
        return mRet;
    }

    /**
     * Same flow as getAllRecentlyListXML, but the result is kept in a local variable and the
     * station is looked up with the controller's own command result controller. Because that
     * lookup sits outside the try, a null controller throws to the caller instead of returning -1.
     */
    public int getAllPhotoListXML(final PhotoListData outData,
                                  final String orderby,
                                  final String sk,
                                  final String creator,
                                  final String filter,
                                  final int listItemSize,
                                  final QtsHttpCancelController controller) {
        int retVal = 0;
        checkSession();
        PhotoStation station = QmediaConnectionHelper.getSingletonObject().getPhotoStation(controller.getCommandResultController());
        if (station != null) {
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = station.getAllPhotoListXML_V2(orderby, sk, creator, filter, listItemSize, controller);
                    outData.set(xmlStr);
                } else {
                    retVal = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                retVal = -1;
            }
        } else {
            retVal = -2;
        }
        return retVal;
    }

    /**
     * Skips the session refresh and the firmware check used by the other list methods. It returns
     * -2 only when no station is available and -1 when the request or set throws.
     */
    public int getAlbumListXML(final PhotoAlbumData outData,
                               final String orderby,
                               final String sk,
                               final int indexStart,
                               final int indexEnd,
                               final boolean isArrow,
                               final boolean showEmptyAlbum,
                               final QtsHttpCancelController controller) {
        int retVal = 0;
        PhotoStation station = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if (station != null) {
            try {
                String xmlStr = station.getAlbumListXML(orderby, sk, indexStart, indexEnd, isArrow, showEmptyAlbum, controller);
                outData.set(xmlStr);
            } catch (Exception e) {
                e.printStackTrace();
                retVal = -1;
            }
        } else {
            retVal = -2;
        }
        return retVal;
    }


    /**
     * Follows the session-refresh, firmware-check and request flow, with the sid passed in by the
     * caller rather than read from mSession.
     */
    public int getFolderViewListXML(final PhotoListData parser, final String folder, final String orderby, final String sd, final String filter, final int listItemSize, final String sid, final QtsHttpCancelController controller ) {
        mRet = 0;
        checkSession();
        PhotoStation photoStation = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if(photoStation!= null){
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = photoStation.getFolderViewListXML(folder, orderby, sd, filter, listItemSize, sid, controller);
                    parser.set(xmlStr);

                } else {
                    mRet = -2;
                }

            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        }else {
            mRet = -2;
        }

        return mRet;
    }

    /**
     * Same flow, paging the album contents from indexstart with listItemSize items per request.
     */
    public int getAlbumPhotoVideoListXML(final PhotoListData parser, final int indexstart, final int listItemSize, final String albumid, final String orderby, final String sd, final String filter, final String path, final String sid, final QtsHttpCancelController controller) {
        mRet = 0;
        checkSession();
        PhotoStation photoStation = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if(photoStation!= null) {
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = photoStation.getAlbumPhotoVideoListXML(indexstart, listItemSize, albumid, orderby, sd, filter, path, sid, controller);
                    parser.set(xmlStr);
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        }else {
            mRet = -2;
        }

        return mRet;
    }


    /**
     * Same flow for items under one timeline entry, selected by the time argument.
     */
    public int getTimelineItemListXML(final PhotoListData parser, final int indexstart, final int listItemSize, final String sk, final String sd, final String filter, final String time, final QtsHttpCancelController controller) {
        mRet = 0;
        checkSession();
        PhotoStation photoStation = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if(photoStation!= null) {
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = photoStation.getTimelineItemListXML(indexstart, listItemSize, sk, sd, filter, time, controller);
                    parser.set(xmlStr);
                } else {
                    mRet = -2;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        }else {
            mRet = -2;
        }

        return mRet;
    }


    /**
     * Same flow, but the reply goes into a PhotoTimelineListData object.
     */
    public int getTimelineCountListXML(final PhotoTimelineListData parser, final int orientation, final String orderby, final String sk, final String sd, final QtsHttpCancelController controller) {
        mRet = 0;
        checkSession();
        PhotoStation photoStation = QmediaConnectionHelper.getSingletonObject().getPhotoStation(mCommandResultController);
        if(photoStation!= null){
            try {
                boolean fwFlag = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion());
                if (fwFlag) {
                    String xmlStr = photoStation.getTimelineCountListXML(orientation, orderby, sk, sd, controller);
                    parser.set(xmlStr);
                } else {
                    mRet = -2;
                }

            } catch (Exception e) {
                e.printStackTrace();
                mRet = -1;
            }
        }else {
            mRet = -2;
        }

        return mRet;
    }

    /**
     * Blocks the calling thread for the lookup. Unlike updateServer, it leaves mServer unchanged.
     */
    private void checkSession() {
        mSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(mCommandResultController);
    }
}
