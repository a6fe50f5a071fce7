/*
 * Stand-in for the maker's saved-NAS list: the servers in QCL_ServerListDatabaseManager, newest
 * first. A new server gets a random unique id.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;

import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;
import java.util.UUID;

public class QBW_ServerController {
    private final QCL_ServerListDatabaseManager mDatabase;
    private String mLatestServerUniqueID = "";

    public QBW_ServerController(Context context) {
        mDatabase = new QCL_ServerListDatabaseManager(context.getApplicationContext());
    }

    /** The list is read on demand, so there is nothing to prepare. */
    public void init() {
    }

    public boolean isIniting() {
        return false;
    }

    public ArrayList<QCL_Server> getServerList() {
        return mDatabase.query();
    }

    public QCL_Server getTVRemoteServer() {
        for (QCL_Server server : getServerList()) {
            if (server.isTVRemoteServer()) {
                return server;
            }
        }
        return null;
    }

    public QCL_Server getServerByUniqueID(String uniqueID) {
        for (QCL_Server server : getServerList()) {
            if (server.getUniqueID().equals(uniqueID)) {
                return server;
            }
        }
        return null;
    }

    public void newServer(QCL_Server server) {
        if (server.getUniqueID().isEmpty()) {
            server.setUniqueID(UUID.randomUUID().toString());
        }
        mDatabase.insert(server, System.currentTimeMillis());
        mLatestServerUniqueID = server.getUniqueID();
    }

    public String getLatestServerUniqueID() {
        return mLatestServerUniqueID;
    }

    public void updateServer(String uniqueID, QCL_Server server) {
        if (uniqueID == null || uniqueID.isEmpty()) {
            return;
        }
        server.setUniqueID(uniqueID);
        mDatabase.update(server, System.currentTimeMillis());
    }

    public void deleteServer(String uniqueID) {
        mDatabase.delete(uniqueID);
    }
}
