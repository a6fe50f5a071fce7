/*
 * Refreshes the stored address data of one server on a worker thread. If the server has a
 * cloud-link host name but no vlink id, run first fetches cloud-link info and stores the device
 * and vlink ids on the server. It then fetches the domain list and, when the same-NAS check
 * allows, starts UpdateServerListRunnable on another thread. That runnable copies LAN IPs, host
 * names and ports into the server and saves it. It then lays positive ports from a second
 * cloud-link lookup over those values and saves again. interrupt cancels the controller shared by
 * the lookups in run.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

import java.util.HashMap;
import java.util.Map;

public class UpdateDomainListThread extends Thread{
    private Context mContext = null;
    private QCL_Server mServer = null;
    private QBW_CommandResultController mCrc = null;
    public UpdateDomainListThread(Context context, QCL_Server server){
        super();
        // Stores the application context, which outlives any activity context the caller passes
        // in.
        mContext = context.getApplicationContext();
        mCrc = new QBW_CommandResultController();
        mServer = server;
    }

    public void run(){
        super.run();

        if(mCrc == null){
            mCrc = new QBW_CommandResultController();
        }
        // The cloud-link lookup runs only when a host name exists and the vlink id is still empty,
        // so a server already holding an id skips it.
        if ((!QCL_QNAPCommonResource.getVlinkHostName(mServer).isEmpty()) && mServer.getVlinkId().isEmpty()) {
            VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(mServer).setLoginStatusListener(null).setContext(mContext).build(), mCrc, true);
            if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null) {
                mServer.setDeviceId(vlinkController.getSearchDeviceId());
                mServer.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
            }
        }
        QCL_DomainIPList domains = QmediaShareResource.getDomainList(mContext, mCrc);

        if(domains!=null) {
            String result = "";
            // When the server is already confirmed, result stays empty and the update goes ahead.
            // Otherwise any non-empty result from checkIsSameNAS stops it.
            if(!mServer.isSameNasConfirmSuccess()){
                result = QCL_QNAPCommonResource.checkIsSameNAS(mContext, mServer, domains.getDomainIPList());
            }
            if(result.isEmpty()){
                new Thread(new UpdateServerListRunnable(mContext, mServer, domains)).start();
            }
        }
    }

    /**
     * Cancels mCrc so lookups using it in run can stop. The runnable started from run makes its
     * own controller for its cloud-link lookup, so this call does not cancel that lookup.
     */
    public void interrupt(){
        super.interrupt();
        mCrc.cancel();
    }

    /**
     * Applies one domain list to the server and persists it twice: once with the domain values and
     * once after the cloud-link port overrides.
     */
    private class UpdateServerListRunnable implements Runnable {
        Context context;
        QCL_Server server;
        QCL_DomainIPList domains;

        public UpdateServerListRunnable(Context context,QCL_Server server,QCL_DomainIPList domains) {
            this.context = context;
            this.server = server;
            this.domains = domains;
        }

        @Override
        public void run() {

            QBW_ServerController serverController = new QBW_ServerController(context);
            HashMap<String, String> localips = domains.getLanIPsHashMap();

            // Each non-empty LAN entry has any ":port" suffix cut off, so "host:8080" becomes
            // "host". The result is used as both key and value, which merges duplicates.
            HashMap<String, String> localipsHashMap = new HashMap<String, String>();
            for(Map.Entry<String, String> entry : localips.entrySet()){
                if(!entry.getValue().isEmpty()) {
                    String Ip = entry.getValue();
                    if (Ip.contains(":")){
                        String[] IpString =Ip.split(":");
                        Ip = IpString[0];
                    }
                    localipsHashMap.put(Ip,Ip);
                }
            }
            server.setLocalIP(localipsHashMap);

            // The MyCloudNAS value is stored only when non-empty, while the DDNS and external IP
            // values are stored even when empty. All three lose any ":port" suffix first.
            String myCloudString = domains.getMyCloudNas();

            if(myCloudString.contains(":")){
                String[] ddnsString =myCloudString.split(":");
                myCloudString = ddnsString[0];
            }
            if(!myCloudString.isEmpty())
                server.setMycloudnas(myCloudString);

            String DDNS = domains.getDDNS();
            if(DDNS.contains(":")){
                String[] ddnsString =DDNS.split(":");
                DDNS = ddnsString[0];
            }
            server.setDDNS(DDNS);

            String extip = domains.getExtIP();
            if(extip.contains(":")){
                String[] externalip =extip.split(":");
                extip = externalip[0];
            }
            server.setExternalIP(extip);

            // Each port string is applied only when it is non-null, non-empty and not "0". A
            // non-numeric value makes parseInt throw and ends run before either save.
            if(domains.getInnerPort()!=null&&!domains.getInnerPort().isEmpty()&&!domains.getInnerPort().equalsIgnoreCase("0")){
                server.setInternalHttpPort(Integer.parseInt(domains.getInnerPort()));
            }

            if(domains.getInnerPortSsl()!=null&&!domains.getInnerPortSsl().isEmpty()&&!domains.getInnerPortSsl().equalsIgnoreCase("0")){
                server.setInternalHttpsPort(Integer.parseInt(domains.getInnerPortSsl()));
            }

            if(domains.getExternalPort()!=null&&!domains.getExternalPort().isEmpty()&&!domains.getExternalPort().equalsIgnoreCase("0")){
                server.setExternalHttpPort(Integer.parseInt(domains.getExternalPort()));
            }

            if(domains.getExternalPortSsl()!=null&&!domains.getExternalPortSsl().isEmpty()&&!domains.getExternalPortSsl().equalsIgnoreCase("0")){
                server.setExternalHttpsPort(Integer.parseInt(domains.getExternalPortSsl()));
            }
            // The first save keeps the domain values even if the cloud-link lookup below blocks or
            // fails.
            server.updateModifiedTime();
            serverController.updateServer(server.getUniqueID(),server);

            // get internal and external ports from the cloud link info
            VlinkController1_1 vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder().setServer(server).setLoginStatusListener(null).setContext(context).build(), new QBW_CommandResultController(), true);
            // Only positive cloud-link ports replace the values set from the domain list, so a 0
            // keeps the earlier port.
            if (vlinkController != null) {
                CloudDeviceConnectionInfo connectionInfo = vlinkController.getCloudDeviceConnectionInfo();
                if(connectionInfo.getInternalPort()>0)
                    server.setInternalHttpPort(connectionInfo.getInternalPort());
                if(connectionInfo.getInternalSslPort()>0)
                    server.setInternalHttpsPort(connectionInfo.getInternalSslPort());
            }

            if(vlinkController != null){
                CloudDeviceConnectionInfo connectionInfo = vlinkController.getCloudDeviceConnectionInfo();
                if(connectionInfo.getExternalPort()>0)
                    server.setExternalHttpPort(connectionInfo.getExternalPort());
                if(connectionInfo.getExternalSslPort()>0)
                    server.setExternalHttpsPort(connectionInfo.getExternalSslPort());
            }
            // System ports mirror the internal ports as strings, so 8080 becomes "8080". They are
            // set only when the port is positive.
            if (server.getInternalHttpPort() > 0) {
                server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
            }
            if (server.getInternalHttpsPort() > 0) {
                server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
            }
            // The second save persists the cloud-link overrides and the system ports.
            server.updateModifiedTime();
            serverController.updateServer(server.getUniqueID(),server);
        }

    }

}
