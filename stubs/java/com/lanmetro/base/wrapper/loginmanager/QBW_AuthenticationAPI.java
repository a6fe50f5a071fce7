/*
 * Stand-in for the maker's login interface, which the app's QmediaStationApiWrapper implements and
 * QBW_SessionManager calls.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public interface QBW_AuthenticationAPI {
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController controller);

    void updateQDKServerInfo(QCL_Session session);

    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController controller, int loginType);

    boolean enableWebServer(Object stationIndex, QBW_CommandResultController controller);

    boolean verify(QCL_Session session, QBW_CommandResultController controller);

    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController controller);

    boolean installStation(Object stationIndex, String path, QBW_CommandResultController controller, Handler handler);

    boolean isInstallStationVolumeSelectable(QBW_CommandResultController controller);

    boolean enableStation(Object stationIndex, QBW_CommandResultController controller, Handler handler);

    boolean logout(QCL_Session session, QBW_CommandResultController controller);

    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController controller);

    int getStationInstallStatus(QBW_CommandResultController controller);

    int getQsyncSid(QCL_Session session, QBW_CommandResultController controller);

    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController controller);

    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController controller);
}
