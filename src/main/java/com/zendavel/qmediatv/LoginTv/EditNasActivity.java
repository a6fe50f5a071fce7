/*
 * Lets a TV user enter or edit a NAS connection (host, user name, password and port) and then log
 * in to it. onCreate fills the form from a QCL_Server passed in the launching intent under
 * "server", or from a default built from the form itself. It keeps a copy in mOriEditServer so
 * later steps can tell what the user changed. The advanced button round-trips the SSL and
 * remember-password choices through LoginSettingsActivity, and the answers are applied in
 * onActivityResult. On login, onLoginClicked validates the form, copies it into
 * mCurrentEditServer, saves it through the shared server controller and starts a login thread
 * whose messages reach EditPageLoginErrorHandler, which saves the server again on success.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QidControllerManager;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

public class EditNasActivity extends Activity {

    /**
     * Server being edited; onLoginClicked and updateToServerController may replace it with a
     * cleaned or stored copy, so read it through this field rather than keeping an older
     * reference.
     */
    private QCL_Server mCurrentEditServer = null;
    /**
     * Snapshot of the server as the page first showed it; fillPortInfo and onLoginClicked compare
     * against it to detect SSL, host and port changes.
     */
    private QCL_Server mOriEditServer = new QCL_Server();
    /**
     * Read from the IS_FIRST_ADD extra and passed to startLoginThread by onLoginClicked; the
     * relaunch paths in onActivityResult pass false instead.
     */
    private boolean mIsFirstAdd = false;

    /**
     * Starts from the passed server's SSL flag, changes through LoginSettingsActivity or the
     * handler's 0x1081 message, and decides which port field and SSL flag onLoginClicked writes.
     */
    private boolean mIsSslOn = false;
    private boolean mIsRememberPassword = true;

    /**
     * Built with this activity; all three startLoginThread calls here report back to it.
     */
    private Handler mLoginErrorHandler = new EditPageLoginErrorHandler(this);

    public static final int REQUEST_CODE_LOGIN_SETTINGS = 1;

    public static final String IS_FIRST_ADD = "isFirstAdd";

    /**
     * Flag strings stored on QCL_Server for remember-password.
     */
    public static final String REQUEST_OFF = "0";
    public static final String REQUEST_ON = "1";

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.button_edit_nas_login:
                    onLoginClicked();
                    break;

                // Sends the current SSL and remember-password flags to the settings screen; its
                // answer comes back to onActivityResult under REQUEST_CODE_LOGIN_SETTINGS.
                case R.id.button_edit_nas_advance:
                    Intent intent = new Intent();
                    intent.setClass(EditNasActivity.this, LoginSettingsActivity.class);
                    intent.putExtra("ssl", mIsSslOn);
                    intent.putExtra("remember password", mIsRememberPassword);
                    EditNasActivity.this.startActivityForResult(intent, REQUEST_CODE_LOGIN_SETTINGS);
                    break;
            }
        }
    };

    private View.OnFocusChangeListener onEditTextFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Puts the cursor after any existing text when a field gains focus, so typing appends
            // instead of inserting at the start.
            if (hasFocus){
                if(v instanceof EditText) {
                    EditText et = (EditText) v;
                    et.setSelection(et.getText().length());
                }
            }
        }

    };

    private View.OnFocusChangeListener onButtonFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Hides the soft keyboard once focus reaches the login button, since the fields above
            // may have left it open.
            if (hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nas);

        // Also records mRootLayout, which onDestroy needs to recycle the background.
        manageBackgroundImage();

        View loginbtn = findViewById(R.id.button_edit_nas_login);
        if (loginbtn != null) {
            loginbtn.setOnClickListener(onButtonClickListener);
            loginbtn.setOnFocusChangeListener(onButtonFocusChangeListener);
        }

        EditText etHostIP = (EditText) findViewById(R.id.et_edit_nas_hostip);
        EditText etUserName = (EditText) findViewById(R.id.et_edit_nas_user_name);
        EditText etPassword = (EditText) findViewById(R.id.et_edit_nas_password);
        EditText etPort = (EditText) findViewById(R.id.et_edit_nas_port);

        if (etHostIP != null) {
            etHostIP.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if (etUserName != null) {
            etUserName.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if (etPassword != null) {
            etPassword.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if (etPort != null) {
            etPort.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }

        View advancebtn = findViewById(R.id.button_edit_nas_advance);
        if (advancebtn != null) {
            advancebtn.setOnClickListener(onButtonClickListener);
        }

        Intent intent = getIntent();

        if (intent != null) {
            mIsFirstAdd = intent.getBooleanExtra(IS_FIRST_ADD, false);
        }

        // With a "server" extra the form mirrors that server, and the SSL and remember-password
        // choices come from its "1"/"0" flags.
        if (intent.hasExtra("server")) {
            mCurrentEditServer = intent.getParcelableExtra("server");
            if (mCurrentEditServer == null)
                mCurrentEditServer = new QCL_Server();
            mIsSslOn = mCurrentEditServer.getSSL().equals("1") ? true : false;
            mIsRememberPassword = mCurrentEditServer.getDoRememberPassword().equals("1") ? true : false;
            mOriEditServer = new QCL_Server(mCurrentEditServer);
            initUiByServer(mCurrentEditServer);
        } else {
            // Without one, the port field starts at the non-SSL default, and a server is built
            // from whatever the form now holds.
            String hintPort = QCL_QNAPCommonResource.getHintPortText(this, false);
            etPort.setText(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
            etPort.setHint(hintPort);
            mCurrentEditServer = manualCreateServer();
        }
        // The snapshot is taken after initUiByServer has written the displayed port back into the
        // server, so later comparisons see that port.
        mOriEditServer = new QCL_Server(mCurrentEditServer);
    }

    private void manageBackgroundImage(){
        View root = findViewById(R.id.layout_edit_nas_root);
        if(root != null) {
            mRootLayout = root;
            QmediaShareResource.setBackgroundImage(this, root, R.drawable.add_nas_background);
        }
    }
    /**
     * Kept only so onDestroy can release the background image set in manageBackgroundImage.
     */
    private View mRootLayout = null;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRootLayout != null)
            QCL_QNAPCommonResource.recycleBackground(mRootLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CODE_LOGIN_SETTINGS:
                // Only the extras that are present get applied: an "ssl" answer refills the port
                // field for that protocol, and turning remember-password off blanks the password
                // field at once.
                if (data != null){
                    if (data.hasExtra("ssl")){
                        mIsSslOn = data.getBooleanExtra("ssl", false);
                        fillPortInfo(mIsSslOn, false, mCurrentEditServer);
                    }
                    if (data.hasExtra("remember password")){
                        mIsRememberPassword = data.getBooleanExtra("remember password", true);
                        if(!mIsRememberPassword) {
                            setNasPassword("");
                        }
                        mCurrentEditServer.setRememberPassword(mIsRememberPassword?REQUEST_ON:REQUEST_OFF);
                    }

                    // Writes the changed flags back only when the server is already stored, that
                    // is when it has a unique ID.
                    updateToServerControllerIfExist();
                }
                break;
            // For request codes 10 and 30, a result code equal to the request code restarts login
            // for the server returned under "server", with the first-add flag off.
            case 10: {
                if (resultCode == 10) {
                    QCL_Server tmpServer = data.getParcelableExtra("server");
                    QmediaConnectionHelper.getSingletonObject().startLoginThread(EditNasActivity.this, tmpServer, mLoginErrorHandler, false);
                }
                break;
            }
            case 30: {
                if (resultCode == 30) {
                    QCL_Server tmpServer = data.getParcelableExtra("server");
                    QmediaConnectionHelper.getSingletonObject().startLoginThread(EditNasActivity.this, tmpServer, mLoginErrorHandler, false);
                }
                break;
            }
        }

    }

    /**
     * An empty user name leaves the field as the layout set it, and the setters ignore a null host
     * or password. The port comes from fillPortInfo, and the parsed field value is then written
     * back as the server's port.
     */
    private void initUiByServer(QCL_Server server){
        setTitle(server.getName());
        setNasHostIP(server.getHost());
        setNasPassword(server.getPassword());
        if (!server.getUsername().isEmpty())
            setNasUserName(server.getUsername());

        fillPortInfo(mIsSslOn, false, server);
        server.setPort(Integer.toString(getNasPort()));
    }

    /**
     * Chooses the port shown for a protocol. If the SSL choice matches the snapshot's and the
     * server is not on auto port, the user's last typed internal port is kept. Otherwise isAutoGot
     * selects the default constant. Failing that, a positive discovered internal port wins. If the
     * system command failed, the server's own port is used when its stored SSL flag already
     * matches, and the web port otherwise. If it did not fail, the system port is used.
     */
    private void fillPortInfo(boolean isSsl, boolean isAutoGot, QCL_Server server){
        String port;
        String hintPort;
        // The snapshot decides "same protocol", not the passed server, so switching SSL back to
        // its starting value brings back the typed port.
        boolean isSameProtocal = (mOriEditServer.isSSL() == isSsl) && !server.isUseAutoPort();
        if(isSameProtocal){
           port = server.getUserInputInternalPort();
        }else{
            // Example: the snapshot is non-SSL, the user turns SSL on, and getInternalHttpsPort()
            // returns 8081, so the field shows 8081 with the SSL hint.
            if (isSsl){
                if (isAutoGot) {
                    port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
                } else {
                    if (server.getInternalHttpsPort() > 0) {
                        port = Integer.toString(server.getInternalHttpsPort());
                    } else {
                        if(server.isSystemCmdProcessFailed()){
                            if(server.getSSL().equals("1")){
                                port = server.getPort();
                            }else{
                                port = server.getWebSSLPort();
                            }
                        }else{
                            port = server.getSystemSSLPort();
                        }
                    }
                }
            }else{
                if (isAutoGot) {
                    port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
                } else {
                    if (server.getInternalHttpPort() > 0) {
                        port = Integer.toString(server.getInternalHttpPort());
                    } else {
                        if(server.isSystemCmdProcessFailed()){
                            if(server.getSSL().equals("0")){
                                port = server.getPort();
                            }else{
                                port = server.getWebPort();
                            }
                        }else{
                            port = server.getSystemPort();
                        }
                    }
                }
            }
        }

        hintPort = QCL_QNAPCommonResource.getHintPortText(this, isSsl);

        // setNasPort ignores values outside 1 to 65535, and then the field and its hint keep their
        // old contents.
        setNasPort(Integer.parseInt(port), hintPort);
    }


    /**
     * Falls back to the manual-add title when the server has no name.
     */
    public void setTitle(String value) {
        if (value == null || value.isEmpty())
            value = getString(R.string.qbu_add_nas_manually);
        TextView tv = (TextView) findViewById(R.id.textview_edit_nas_title);
        if (tv != null)
            tv.setText(value);
    }

    /**
     * Each setter skips null. Each getter reads the live field, trimmed, and returns an empty
     * string if the view is missing.
     */
    public void setNasHostIP(String hostIP) {
        if (hostIP == null)
            return;

        EditText etHostIP = (EditText) findViewById(R.id.et_edit_nas_hostip);
        if (etHostIP != null)
            etHostIP.setText(hostIP);
    }

    public String getNasHostIP() {
        EditText etHostIP = (EditText) findViewById(R.id.et_edit_nas_hostip);
        String hostIP = "";
        if (etHostIP != null)
            hostIP = etHostIP.getText().toString().trim();

        return hostIP;
    }

    public void setNasUserName(String userName) {
        if (userName == null)
            return;

        EditText etUserName = (EditText) findViewById(R.id.et_edit_nas_user_name);
        if (etUserName != null)
            etUserName.setText(userName);
    }

    public String getNasUserName() {
        EditText etUserName = (EditText) findViewById(R.id.et_edit_nas_user_name);
        String userName = "";
        if (etUserName != null)
            userName = etUserName.getText().toString().trim();

        return userName;
    }

    public void setNasPassword(String password) {
        if (password == null)
            return;

        EditText etPassword = (EditText) findViewById(R.id.et_edit_nas_password);
        if (etPassword != null)
            etPassword.setText(password);
    }

    public String getNasPassword() {
        EditText etPassword = (EditText) findViewById(R.id.et_edit_nas_password);
        String password = "";
        if (etPassword != null)
            password = etPassword.getText().toString().trim();

        return password;
    }

    /**
     * Only 1 to 65535 is accepted; for example, 0 or 65536 returns without touching the field.
     */
    public void setNasPort(int port, String hintPort) {
        if (port <= 0 || port >= 65536)
            return;

        EditText etPort = (EditText) findViewById(R.id.et_edit_nas_port);
        if (etPort != null){
            etPort.setText(String.valueOf(port));
            etPort.setHint(hintPort);//ex:1~65535
        }
    }

    /**
     * An empty field gives -1, which isAnyInfoEmpty reports as a missing port. Text such as "80a"
     * makes Integer.valueOf throw NumberFormatException, which onLoginClicked turns into the same
     * no-port alert.
     */
    public int getNasPort() {
        EditText etPort = (EditText) findViewById(R.id.et_edit_nas_port);
        String port = "";
        if (etPort != null)
            port = etPort.getText().toString().trim();

        return port.length() <= 0 ? -1 : Integer.valueOf(port);
    }

    /**
     * Routes login-thread messages. Code 0 saves the server and then runs the base handling.
     * 0x1081 switches the form to SSL without calling the base handler. Any other code goes to the
     * base handler only.
     */
    public class EditPageLoginErrorHandler extends QmediaConnectionHelper.LoginErrorHanlder {
        public EditPageLoginErrorHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 0: {
                    // Login succeeded: persist the server
                    updateToServerController();
                    super.handleMessage(msg);
                    break;
                }
                case 0x1081: {
                    //Show port
                    mIsSslOn = true;
                    // Refills the port from the current server's SSL ports; setting mIsSslOn as
                    // well means the next login stores the server as SSL.
                    fillPortInfo(true, false, mCurrentEditServer);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * The cloud access permission is set before validation, so it is written even when an empty
     * field stops the login. The form is then validated and copied into mCurrentEditServer. The
     * server is saved, with a new server taking its unique ID and stored copy from the controller,
     * and a login thread is started.
     */
    private void onLoginClicked() {
        QCL_ServerListDatabaseManager dbmanager = new QCL_ServerListDatabaseManager(this);
        int permissionResult;
        try {
            permissionResult = dbmanager.setCloudAccessPermission( mCurrentEditServer.getUniqueID(), true);
        }catch (Exception e)
        {
            e.printStackTrace();
            // A failed permission update is only logged as result 0; the login goes on.
            permissionResult = 0;
        }

        DebugLog.log("210913 - Update value CloudAccessPermission, result:" + permissionResult);
        try {
            QBW_ServerController mServerController = QmediaShareResource.getSingletonObject().getServerController(this);
            String username = getNasUserName();
            String password = getNasPassword();
            String host = getNasHostIP();
            int port = getNasPort();

            // Shows an alert for the first missing value and stops before anything is saved.
            if (isAnyInfoEmpty(host, username, password, port)) {
                return;
            }

            if(mCurrentEditServer.getName().isEmpty())
                mCurrentEditServer.setName(getNasHostIP());
            // Derives the cloud address from the host. A host that already contains
            // MYQNAPCLOUD_FULL_PATH is used as it is. A host that canAppendMyqnapcloud accepts
            // gets that suffix appended, so "mynas" becomes "mynas" plus the suffix. Any other
            // host clears it.
            if (!host.isEmpty()) {
                mCurrentEditServer.setHost(host);
                if(host.contains(QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH)){//If users add myqnapcloud.com address
                    mCurrentEditServer.setMycloudnas(host);
                }else if(QCL_QNAPCommonResource.canAppendMyqnapcloud(host)){//or add NAS address only
                    String myqnapcloud = host + QCL_QNAPCommonResource.MYQNAPCLOUD_FULL_PATH;
                    mCurrentEditServer.setMycloudnas(myqnapcloud);
                }else{
                    mCurrentEditServer.setMycloudnas("");
                }
            }

            // A host that differs from the snapshot wipes the stored details through
            // deeplyCleanServer and names the server after the new host. An unchanged host
            // restores the snapshot's name, overriding the default set just above.
            if(!mCurrentEditServer.getHost().equals(mOriEditServer.getHost())){
                mCurrentEditServer = deeplyCleanServer(mCurrentEditServer, this);//If host changed, clean all information
                mCurrentEditServer.setName(mCurrentEditServer.getHost());
            }else{
                mCurrentEditServer.setName(mOriEditServer.getName());
            }

            // The typed port becomes the current, internal and external port alike.
            mCurrentEditServer.setUsername(username);
            mCurrentEditServer.setPassword(password);
            mCurrentEditServer.setPort(Integer.toString(port));
            mCurrentEditServer.setUserInputInternalPort(Integer.toString(port));
            mCurrentEditServer.setUserInputExternalPort(Integer.toString(port));

            // Example: the snapshot is non-SSL on port "8080", and the user keeps SSL off and
            // 8080. The ports are equal, so the snapshot's auto-port flag is kept. Typing 8081
            // instead turns auto port off. Toggling SSL keeps the flag whatever the port.
            boolean keepAutoPort = (mOriEditServer.isSSL() != mIsSslOn || mOriEditServer.getPort().equals(Integer.toString(getNasPort())));
            mCurrentEditServer.setUseAutoPort(keepAutoPort?mOriEditServer.isUseAutoPort():false);

            // Only the port field for the chosen protocol is updated, together with the SSL flag.
            if(mIsSslOn){
                mCurrentEditServer.setSystemSSLPort(port+"");
                mCurrentEditServer.setSSL("1");
            }else{
                mCurrentEditServer.setSystemPort(""+port);
                mCurrentEditServer.setSSL("0");
            }

            mCurrentEditServer.setRememberPassword(mIsRememberPassword?REQUEST_ON:REQUEST_OFF);

            // An empty unique ID marks a server that is not stored yet. It is added, given the
            // controller's latest ID, and replaced by the controller's stored copy when that
            // lookup finds one. Otherwise the existing record is updated.
            if (mCurrentEditServer.getUniqueID().equals(""))
            {
                mServerController.newServer(mCurrentEditServer);
                String newUniqueID = mServerController.getLatestServerUniqueID();
                if (newUniqueID != null && !newUniqueID.equals(""))
                {
                    mCurrentEditServer.setUniqueID(newUniqueID);
                }
                QCL_Server server = mServerController.getServerByUniqueID(newUniqueID);
                if (server != null)
                {
                    mCurrentEditServer = server;
                }
            }
            else
            {
                mServerController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
            }
            QmediaConnectionHelper.getSingletonObject().startLoginThread(EditNasActivity.this, mCurrentEditServer, mLoginErrorHandler, mIsFirstAdd);
        }catch (Exception e)
        {
            e.printStackTrace();
            // Any failure stops the login, but only a NumberFormatException from parsing the port
            // gets an alert.
            if (e instanceof NumberFormatException)
                alarm(getString(R.string.noPort) + "\n");
        }
    }

    /**
     * Runs after settings changes; a server without a unique ID is left alone until login stores
     * it.
     */
    private void updateToServerControllerIfExist(){
        QBW_ServerController mServerController = QmediaShareResource.getSingletonObject().getServerController(this);
        if(!mCurrentEditServer.getUniqueID().isEmpty()){
            mServerController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
        }
    }
    /**
     * Runs on login success. For a server with a cloud address but no qid, a non-empty cloud
     * device list lets the qid controller merge a matching device into it, and the merged server
     * is written at once. After that, the server is added or updated the same way as in
     * onLoginClicked.
     */
    private void updateToServerController(){
        QBW_ServerController mServerController = QmediaShareResource.getSingletonObject().getServerController(this);

        if(mCurrentEditServer.getQid().isEmpty() && !mCurrentEditServer.getMycloudnas().isEmpty()){//If users add myqnapcloud.com address
            QBW_QidController qidController = QidControllerManager.getInstance(this);
            if (qidController != null && qidController.getCloudDeviceListCount()!=0){
                mCurrentEditServer = qidController.updateSimilarCloudDeviceToServer(mCurrentEditServer);
                mServerController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
            }
        }

        if (mCurrentEditServer.getUniqueID().equals(""))
        {
            mServerController.newServer(mCurrentEditServer);
            String newUniqueID = mServerController.getLatestServerUniqueID();
            if (newUniqueID != null && !newUniqueID.equals(""))
            {
                mCurrentEditServer.setUniqueID(newUniqueID);
            }
            QCL_Server server = mServerController.getServerByUniqueID(newUniqueID);
            if (server != null)
            {
                mCurrentEditServer = server;
            }
        }
        else
        {
            mServerController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
        }
    }

    /**
     * Beyond what cleanSever resets, it also clears the local IP, cloud address, DDNS, external IP
     * and last-connection info, so none of the old host's addresses carry over.
     */
    private QCL_Server deeplyCleanServer(QCL_Server originalServer, Context context){
        QCL_Server server = QCL_QNAPCommonResource.cleanSever(originalServer, context);
        server.setLocalIPstring("");
        server.setMycloudnas("");
        server.setDDNS("");
        server.setExternalIP("");
        server.resetLastConnectionInfo();
        return server;
    }

    /**
     * Checks host, user name, password and port in that order and alerts only for the first
     * missing one; for example, empty user name and password show just the user-name message.
     */
    private boolean isAnyInfoEmpty(String host, String username, String password, int port) {
        if (host == null || host.isEmpty()) {
            alarm(getString(R.string.noServerHost) + "\n");
            return true;
        } else if (username == null || username.isEmpty()) {
            alarm(getString(R.string.noUsername) + "\n");
            return true;
        } else if (password == null || password.isEmpty()) {
            alarm(getString(R.string.noPassword) + "\n");
            return true;
        } else if (port == -1) {
            alarm(getString(R.string.noPort) + "\n");
            return true;
        } else
            return false;
    }

    /**
     * The dialog is not cancelable, so only its confirm button closes it.
     */
    private void alarm(String msg) {
        AlertDialog thisdialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        thisdialog.show();
    }

    /**
     * Name and host both come from the host field, and a port of -1 (empty field) falls back to
     * the protocol's default. When onCreate calls this, mIsSslOn is still false, so the non-SSL
     * branch runs with the port field already set to SYSTEM_PORT_SSL_OFF.
     */
    private QCL_Server manualCreateServer() {
        // build the server
        QCL_Server.Builder build = new QCL_Server.Builder();
        QCL_Server server;
        String tempHostName = getNasHostIP();

        int port = getNasPort();
        String internal_port = "";
        if (mIsSslOn) {
            if (port == -1) {
                internal_port = Integer.toString(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT);
            } else {
                internal_port = Integer.toString(port);
            }
            build.setName(tempHostName).setHost(tempHostName).setSystemSSLPort(internal_port).setUseSSL("1");
        } else
        {
            if (port == -1) {
                internal_port = Integer.toString(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT);
            } else {
                internal_port = Integer.toString(port);
            }
            build.setName(tempHostName).setHost(tempHostName).setSystemPort(internal_port).setUseSSL("0");
        }
        build.setTryDefaultPort(true);

        server = build.build();
        return server;
    }

}
