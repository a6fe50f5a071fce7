/*
 * Shows the saved NAS servers as a single row of cards in a leanback rows fragment: at most five
 * server cards, plus an edit card whenever the list is non-empty. On each resume an AsyncTask
 * initializes the shared server controller and waits for it to finish. On TAS devices it then
 * reconciles the stored TAS remote entry, and it compares the controller's list with the cached
 * mServerList. Only a changed list produces a new row, which onPostExecute puts into mRowsAdapter
 * on the main thread. Clicking a server card opens EditNasActivity or starts a login, and the edit
 * card opens EditNasListActivity. Device-icon updates rebuild the row from the cached list.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.IconPath;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.channel.TvUtil;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NasListFragment extends RowsFragment implements IDeviceIcon.DataChangeCallback
{
    /**
     * Caps both the server cards built and the entries compared for changes; with 7 saved servers,
     * cards 0 to 4 are shown, followed by the edit card.
     */
    private final int MAX_NAS_LIST_NUM = 5;
    private Activity mActivity = null;
    private ArrayObjectAdapter mRowsAdapter;
    private QBW_ServerController mServerController = null;
    private AsyncGetServerListTask mServerListTask = null;
    private ArrayList<QCL_Server> mServerList = null;
    private Handler mLoginErrorHandler = null;

    /**
     * The presenter and adapter are created here, so mRowsAdapter exists before any lifecycle
     * callback or background result touches it.
     */
    public NasListFragment() {

        ListRowPresenter rowPresenter = new ListRowPresenter();
        rowPresenter.setShadowEnabled(false);

        mRowsAdapter = new ArrayObjectAdapter(rowPresenter);
        setAdapter(mRowsAdapter);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole fragment shares this single server list; the background task replaces it and
        // the click handler indexes into it.
        mActivity = getActivity();
        mServerList = new ArrayList<QCL_Server>();
        // A null controller makes the background task return null at once, and onPostExecute then
        // does nothing at all.
        mServerController = QmediaShareResource.getSingletonObject().getServerController(mActivity);
        mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(mActivity);

        setOnItemViewClickedListener(mOnItemViewClickedLinstener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for icon updates that trigger onDeviceIconDataChanged; the matching removal
        // happens in onDestroy, not onStop.
        QnapDeviceIcon.addCallback(this);
        QnapDeviceIcon.checkUpdate(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QnapDeviceIcon.removeCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An AsyncTask instance can execute only once, so a fresh one is created whenever onPause
        // or onPostExecute has cleared the reference.
        if(mServerListTask == null){
            mServerListTask = new AsyncGetServerListTask();
        }

        // Calling execute on a running or finished task throws IllegalStateException, so only a
        // pending task is started.
        if(mServerListTask.getStatus() != AsyncTask.Status.RUNNING && mServerListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mServerListTask.execute();
        }
    }

    @Override
    public void onPause() {
        // Clearing the reference does not cancel a task that is already running; its onPostExecute
        // still runs and touches the adapter.
        mServerListTask = null;
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login starts only when the result code equals the request code (10 or 30); the
        // returned Intent must carry the server under "server".
        if(requestCode == 10){
            if(resultCode == 10){
                QCL_Server server       = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }else if(requestCode == 30){
            if(resultCode == 30){
                QCL_Server server       = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
    }

    /**
     * Loads the server list off the main thread, syncs the stored TAS remote entry, and rebuilds
     * the row when the list changed. The row is returned and onPostExecute shows it; an unchanged
     * list returns null, so onPostExecute only clears the task reference.
     */
    private class AsyncGetServerListTask extends AsyncTask<Void, Void, ListRow>{

        @Override
        protected void onPreExecute() {}

        @Override
        protected ListRow doInBackground(Void... params) {
            try {
                    if(mServerController == null){
                        return null;
                    }

                    // Waits for the controller by polling every 300 ms; an interrupt stops the
                    // wait and carries on with whatever list the controller has.
                    mServerController.init();

                    while (mServerController.isIniting()){
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            DebugLog.log(e);
                            break;
                        }
                    }

                    if(QCL_BoxServerUtil.isTASDevice()) {
                        // handle remote server
                        QCL_Server remoteServer = mServerController.getTVRemoteServer();
                        // Converts the current TAS box info into a server entry, reusing the
                        // stored entry's SSL flag, or false when no entry is stored.
                        QCL_Server remoteServerTemp = QCL_HelperUtil.convertTASInfoToServer(QCL_BoxServerUtil.getTASServer(), remoteServer == null ? false : remoteServer.isSSL());
                        if(remoteServerTemp == null){

                            // No TAS info could be converted, so the stored remote entry, if any,
                            // is deleted, and the add branch below is skipped.
                            if(remoteServer != null){
                                deleteTasServer(remoteServer);
                            }
                        }else{
                            remoteServerTemp.updateModifiedTime();
                        }

                        if(remoteServerTemp != null) {

                            if(remoteServer != null){
                                QCL_BoxServerInfo tempServer = new QCL_BoxServerInfo(remoteServer.getUsername(), remoteServer.getPassword());
                                tempServer.setPort(remoteServer.getSystemPort());
                                tempServer.setSslPort(remoteServer.getSystemSSLPort());

                                // If the stored credentials and ports still match the box, the
                                // entry is updated in place. Otherwise it is replaced by a new
                                // entry that keeps the old name, SSL flag and port choice.
                                if (QCL_BoxServerUtil.isSameBoxServer(tempServer, remoteServer.isSSL())){
                                    mServerController.updateServer(remoteServer.getUniqueID(), remoteServer);
                                }else{

                                    deleteTasServer(remoteServer);

                                    // lastly, update prefered port when adding
                                    updateRemoteServer(remoteServer, remoteServerTemp);
                                    mServerController.newServer(remoteServerTemp);
                                }
                            }else{
                                // lastly, update prefered port when adding
                                updateRemoteServer(remoteServer, remoteServerTemp);
                                mServerController.newServer(remoteServerTemp);
                            }
                        }
                    }

                    // Keeps the first entry from before the swap, so that going from an empty list
                    // to a non-empty one schedules a channel sync.
                    QCL_Server orgFirstNas = null;
                    if( mServerList!=null && !mServerList.isEmpty() ){
                        orgFirstNas = mServerList.get(0);
                    }
                    // Neither argument may be null: the method reads the size of both lists right
                    // away.
                    if (checkServerListChanged(mServerList , mServerController.getServerList())) {

                        mServerList = mServerController.getServerList();
                        ListRow listRow = createCardRow(mServerList);
                        QCL_Server curFirstNas = null;
                        if( mServerList!=null && !mServerList.isEmpty() ){
                            curFirstNas = mServerList.get(0);
                        }
                        if( orgFirstNas==null && curFirstNas!=null ){
                            TvUtil.scheduleSyncingChannel(mActivity, false);
                        }
                        // onPostExecute shows the new row on the main thread.
                        return listRow;
                    } else if (mServerController.getServerList().isEmpty()) {
                        TvUtil.scheduleSyncingChannel(mActivity, false);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.log(e);
                }

            return null;
        }

        @Override
        protected void onPostExecute(ListRow listRow) {
            if(mRowsAdapter != null && mServerController != null){
                QCL_Server orgFirstNas = null;
                if( mServerList!=null && !mServerList.isEmpty() ){
                    orgFirstNas = mServerList.get(0);
                }
                // A null row means the list did not change or loading failed; the old row stays,
                // and only the task reference is cleared below.
                if(listRow != null){
                    mRowsAdapter.clear();
                    mRowsAdapter.add(listRow);
                    if(mActivity instanceof NasListActivity){
                        NasListActivity activity = (NasListActivity)mActivity;
                        // The count passed to the activity includes the edit card, so 3 servers
                        // give 4.
                        activity.refreshNasListUi(listRow.getAdapter().size());
                    }

                    if(mRowsAdapter.size() >0 && mServerList.size()>0 ){
                        // Moves focus to the first card of the single row.
                        setSelectedPosition(0, true, new ListRowPresenterSelectItemViewHolderTask(0));
                    }
                }
                mServerListTask = null;
            }
        }

        private boolean checkServerListChanged(final ArrayList<QCL_Server> orgServerList, final ArrayList<QCL_Server> curServerList){
            // A size difference counts as a change. Otherwise only the first five entries are
            // compared, by equals and by the remember-password flag, so a change at index 6 of 7
            // is reported as unchanged.
            if(orgServerList.size() != curServerList.size()) {
                return true;
            }
            for( int i = 0; i < orgServerList.size() && i < MAX_NAS_LIST_NUM; i++){
                if( !orgServerList.get(i).equals(curServerList.get(i)) ||
                        !orgServerList.get(i).getDoRememberPassword().equals(curServerList.get(i).getDoRememberPassword())){
                    return true;
                }
            }
            return false;
        }
    }

    private void deleteTasServer(QCL_Server remoteServer){
        // Uses the singleton's controller; an entry whose unique ID is empty is not deleted.
        QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController();
        if(!remoteServer.getUniqueID().equals("")){
            serverController.deleteServer(remoteServer.getUniqueID());
        }
    }

    private void updateRemoteServer(QCL_Server orgRemoteServer, QCL_Server tasRemoteServer){
        if(orgRemoteServer == null || tasRemoteServer == null){
            return;
        }
        // With SSL flag "0" the new entry keeps its own system port; otherwise it takes the stored
        // entry's SSL port. The name and SSL flag are then copied from the stored entry.
        if(orgRemoteServer.getSSL().equals("0")){
            tasRemoteServer.setPort(tasRemoteServer.getSystemPort());
        }else{
            tasRemoteServer.setPort(orgRemoteServer.getSystemSSLPort());
        }
        tasRemoteServer.setName(orgRemoteServer.getName());
        tasRemoteServer.setSSL(orgRemoteServer.getSSL());
    }

    /**
     * Card ids equal list indexes, which lets the click handler map a card back to mServerList;
     * the edit card takes the next id, so 3 servers give ids 0, 1, 2 and 3.
     */
    private ListRow createCardRow(ArrayList<QCL_Server> serverList) {
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> list = new ArrayList<>();
        CardRow cardRow = new CardRow();

        //populate nas list
        for(int i=0; i<serverList.size() && i < MAX_NAS_LIST_NUM; i++){
            QCL_Server server = serverList.get(i);
            Card card = new Card(Card.Type.NAS_ICON);
            card.setId(i);
            card.setTitle(server.getName());
            card.setDescription(server.getUsername());
            // The icon is looked up by the lowercased display model name, and both the image path
            // and its cache name go onto the card.
            IconPath path = QnapDeviceIcon.getPath(server.getDisplayModelName().toLowerCase());
            card.setLocalImageResource(path.path);
            card.setLocalImageResourceCacheName(path.cacheName);
            cardRowAdapter.add(card);
            list.add(card);
        }

        if(serverList.size()>0) {
            EditCard settingCard = new EditCard(Card.Type.ICON);
            settingCard.setId(cardRowAdapter.size());
            settingCard.setTitle(mActivity.getString(R.string.tv_edit_nas));
            settingCard.setLocalImageResourceId(R.drawable.ic_settings_settings);
            cardRowAdapter.add(settingCard);
            list.add(settingCard);
        }
        cardRow.setCards(list);
        return new CardListRow(cardRowAdapter, cardRow);
    }

    @Override
    public void onDeviceIconDataChanged() {
        // Rebuilds the row from the cached list without reloading, replacing whatever row the
        // adapter holds.
        ListRow listRow = createCardRow(mServerList);
        mRowsAdapter.clear();
        mRowsAdapter.add(listRow);
    }

    // card that opens the NAS list editor
    private class EditCard extends Card {
        public EditCard(Type type) {
            super(type);
        }
    }

    private OnItemViewClickedListener mOnItemViewClickedLinstener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder viewHolder, final Object item, RowPresenter.ViewHolder viewHolder2, Row row) {
            if (item instanceof EditCard) {
                Intent intent = new Intent();
                intent.setClass(mActivity, EditNasListActivity.class);
                // The full server list is passed to the editor, not just the five shown.
                intent.putParcelableArrayListExtra("server_list", mServerList);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());
                Bundle optionsBundle = options.toBundle();
                startActivity(intent, optionsBundle);
            } else if (item instanceof Card) {
                    int  serverIdx = ((Card)item).getId();

                    // The id is checked against the current list size before it is used as an
                    // index.
                    if( serverIdx<mServerList.size() ) {
                        QCL_Server server = mServerList.get(serverIdx);

                        // A server with remember-password "0" goes to the editor for credentials;
                        // any other value logs in with a new error handler.
                        if (server.getDoRememberPassword().equals("0")) {
                            // not login, exec EditNasActivity
                            Intent intent = new Intent(mActivity, EditNasActivity.class);
                            intent.putExtra("server", server);
                            startActivity(intent);
                        }else{
                            // login
                            mLoginErrorHandler = new QmediaConnectionHelper.LoginErrorHanlder(mActivity);
                            QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
                        }
                    }
            }
        }
    };

}
