/*
 * Stand-in for the maker's session manager: it keeps one session per server and station and logs
 * in through the registered QBW_AuthenticationAPI when there is none, when the kept one no longer
 * verifies, or when a new login is forced. It never returns null. A passed 2-step verification's token
 * is saved with the server.
 */
package com.lanmetro.base.wrapper.loginmanager;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QBW_SessionManager {
    private static QBW_SessionManager sInstance = null;

    private QBW_SessionManagerConfiguration mConfiguration = null;
    private boolean mForceLogin = false;
    private final HashMap<String, QCL_Session> mSessions = new HashMap<>();

    public static synchronized QBW_SessionManager getSingletonObject() {
        if (sInstance == null) {
            sInstance = new QBW_SessionManager();
        }
        return sInstance;
    }

    public synchronized void init(QBW_SessionManagerConfiguration configuration) {
        mConfiguration = configuration;
    }

    /** While set, every acquisition logs in anew. */
    public synchronized void setForceLogin(boolean forceLogin) {
        mForceLogin = forceLogin;
    }

    public QCL_Session acquireSession(QCL_Server server, QBW_CommandResultController controller) {
        return acquire(server, null, controller);
    }

    public QCL_Session acquireSession(QCL_Server server, QCL_IPInfoItem item, QBW_CommandResultController controller) {
        List<QCL_IPInfoItem> list = new ArrayList<>();
        list.add(item);
        return acquire(server, list, controller);
    }

    public QCL_Session acquireSessionTwoStepVerification(QCL_Server server, QBW_CommandResultController controller,
            int verifyBy) {
        QBW_AuthenticationAPI api = mConfiguration != null ? mConfiguration.getAuthenticationAPI() : null;
        if (api == null) {
            controller.setErrorCode(2);
            return new QCL_Session();
        }
        QCL_Session session = api.loginTwoStepVerification(authInfo(server, null), controller, verifyBy);
        if (session != null && !session.getSid().isEmpty() && !server.getUniqueID().isEmpty()) {
            // the token the NAS gave for the passed second step stays with the saved server, for its next logins
            new QBW_ServerController(mConfiguration.getContext()).updateServer(server.getUniqueID(), server);
        }
        return session != null ? session : new QCL_Session();
    }

    private QCL_Session acquire(QCL_Server server, List<QCL_IPInfoItem> items, QBW_CommandResultController controller) {
        QBW_AuthenticationAPI api = mConfiguration != null ? mConfiguration.getAuthenticationAPI() : null;
        if (api == null || server == null) {
            controller.setErrorCode(2);
            return new QCL_Session();
        }
        String key = server.getUniqueID() + "/" + server.getStationType();
        QCL_Session kept;
        boolean forceLogin;
        synchronized (this) {
            kept = mSessions.get(key);
            forceLogin = mForceLogin;
        }
        if (!forceLogin && kept != null && !kept.getSid().isEmpty() && api.verify(kept, controller)) {
            return kept;
        }
        // every station logs in on its own, so the addresses tried for the last one count again
        server.cleanAlreadyConnectList();
        QCL_Session session = api.login(authInfo(server, items), controller);
        if (session == null) {
            session = new QCL_Session();
        }
        if (session.getServer() == null) {
            session.setServer(server);      // a failed login's session still names its server
        }
        synchronized (this) {
            if (!session.getSid().isEmpty()) {
                mSessions.put(key, session);
            } else {
                mSessions.remove(key);
            }
        }
        return session;
    }

    private QBW_AuthInfo authInfo(QCL_Server server, List<QCL_IPInfoItem> items) {
        return new QBW_AuthInfo.Builder(mConfiguration.getContext()).setServer(server).setIPInfoList(items).build();
    }
}
