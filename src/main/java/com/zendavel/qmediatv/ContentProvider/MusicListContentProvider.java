/*
 * Loads music entries from the music station API page by page and turns them into browse-row cards
 * for one tab. LoadDataImp picks the API call from the tab id, and from whether a link id was
 * given. It then trims oversized results, and for the root folder tab it swaps the home and Qsync
 * entries for link folders. createCard and createCardListRow turn the entries into cards, folding
 * overflow into a link card when the api index is 20. updateSession must fill mMusicSession before
 * loading, or every load returns false.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.preference.PreferenceManager;

import com.zendavel.qdk.qtshttpapi.musicstation.QtsMusicStationDefineValue;
import com.zendavel.qmediatv.AppShareData.MusicIconUtil;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicListContentProvider extends CardRowListContentProvider<QCL_AudioEntry> {
    /**
     * Filled by updateSession; while null or without a sid, isSessionEmpty makes LoadDataImp fail
     * before any request.
     */
    private QCL_Session mMusicSession = null;
    private MusicStationAPI mMusicStationAPI = null;
    /**
     * Set only by LoadData and read back by the getters; requests sort by getSortType and
     * getSortOrder, which come from the preference ids instead.
     */
    private QtsMusicStationDefineValue.MusicSortingType mSortingType =QtsMusicStationDefineValue.MusicSortingType.DEFAULT;
    private QtsMusicStationDefineValue.SortingDirection mSortingDirection=QtsMusicStationDefineValue.SortingDirection.ASC;
    /**
     * Only the four-argument constructor sets this; when non-empty, loading asks for the linked
     * item's list or playlist rather than a whole tab.
     */
    private String mLinkId=null;

    public MusicListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter arrayObjectAdapter,int apiIndex) {
        super(context, tabInfo, mainFragmentAdapter, arrayObjectAdapter,apiIndex);
        mMusicStationAPI= QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Keys carry the api index, so the two shorter constructors (index -1) read keys ending in
        // "-api-1". Sort order defaults to 0, which getSortOrder maps to ASC, and type 99 means
        // unset.
        mSortOrderId=sharedPreferences.getInt("MusicSortOrderPref-api" + mApiIndex, 0);
        mSortTypeId=sharedPreferences.getInt("MusicSortTypePref-api" + mApiIndex, 99);
    }
    /**
     * Passes api index -1, so the link-card folding in createCardListRow, which needs index 20,
     * never runs for these providers.
     */
    public MusicListContentProvider(Context context,TabInfo tabInfo,ArrayObjectAdapter arrayObjectAdapter){
        this(context,tabInfo,null,arrayObjectAdapter,-1);
    }
    public MusicListContentProvider(Context context,TabInfo tabInfo,String linkId,ArrayObjectAdapter arrayObjectAdapter){
        this(context,tabInfo,null,arrayObjectAdapter,-1);
        mLinkId=linkId;
    }

    @Override
    protected boolean LoadDataImp(int nRetrieveCmd, final TabInfo tabInfo, ArrayList<QCL_AudioEntry> tempEntities){
        // Both checks return before the page counter moves, so a refused load does not skip a
        // page.
        if (isSessionEmpty()) {
            return false;
        }
        if(mMusicStationAPI==null){
            return false;
        }
        // Command 0 restarts at page 1 and 1 advances one page; any other command reloads the
        // current page.
        switch (nRetrieveCmd) {
            case 0:
                mCurrentPage=1;
                break;
            case 1:
                mCurrentPage++;
                break;
        }
        int nResult=-1;
        int tabId=tabInfo.getTypeId();
        int nLimit=100;

        // 99 means no sort type has been chosen yet; pick a default for the tab
        if(mSortTypeId==99){
            switch (tabId){
                case 3:{
                    mSortTypeId =105;
                    break;
                }
                case 2:
                case 25:{
                    mSortTypeId =102;
                    break;
                }
                case 26: {
                    mSortTypeId =107;
                    break;
                }
                default:{
                    mSortTypeId=100;
                    break;
                }
            }
        }
        QCL_AudioListInfo audioListInfo =new QCL_AudioListInfo();
        try {
            // A tab id not handled in link mode leaves nResult at -1, so the method returns false.
            if(mLinkId!=null && !mLinkId.isEmpty()){
                switch (tabId){
                    case 5:
                    case 25:
                    case 26:
                    case 27:{
                        nResult = mMusicStationAPI.getSpecificList(audioListInfo, mLinkId, tabId, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(),mCommandResultController);
                        break;
                    }
                    case 28:
                    case 29: {
                        nResult = mMusicStationAPI.getSpecificPlaylist(audioListInfo, mLinkId, tabId, getItemPrePage(), mCurrentPage,true, getSortType(), getSortOrder(),mCommandResultController);
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }else{
                switch (tabId) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 11:
                    case 15:
                    case 16: {
                        nResult = mMusicStationAPI.getMusicList(audioListInfo, tabId, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(),mCommandResultController);
                        break;
                    }
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24: {
                        // tab 20 keeps the default limit of 100
                        if(tabId!=20){
                            nLimit=getItemPrePage();
                        }
                        nResult =  mMusicStationAPI.getSpotlightMusicList(audioListInfo,tabId,nLimit,mCommandResultController);
                        // Keeps at most nLimit entries. For example, a total of 150 with a limit
                        // of 100 keeps the first 100, copied into a new list rather than left as a
                        // view.
                        if(audioListInfo.getTotalCounts()!=0){
                            int count=audioListInfo.getTotalCounts()<nLimit?audioListInfo.getTotalCounts():nLimit;
                            audioListInfo.setAudioEntryList(new ArrayList<QCL_AudioEntry>(audioListInfo.getAudioEntryList().subList(0,count)));
                        }
                        break;
                    }
                    case 19: {
                        // The search keyword comes from mExtraData only when it is a String;
                        // otherwise the search runs with a blank keyword. This call passes no sort
                        // settings and no result controller.
                        String keyword="";
                        if(mExtraData instanceof String){
                            keyword=(String)mExtraData;
                        }
                        nResult = mMusicStationAPI.getSearchSongList(audioListInfo,getItemPrePage(),mCurrentPage,keyword,"all");
                        break;
                    }
                    case 10:
                    case 18: {
                        nResult = mMusicStationAPI.getPlaylist(audioListInfo, tabId, getItemPrePage(), mCurrentPage, getSortType(), getSortOrder(),mCommandResultController);
                        break;
                    }
                    case 17: {
                        // Fetched without paging, then cut to one page. The early return matches
                        // the -1 check below.
                        nResult = mMusicStationAPI.getRandomList(audioListInfo, 4, 100, mCommandResultController);
                        if(nResult==-1){
                            return false;
                        }
                        if(audioListInfo.getTotalCounts()!=0){
                            if(audioListInfo.getAudioEntryList().size()>getItemPrePage()){
                                audioListInfo.setAudioEntryList(new ArrayList<QCL_AudioEntry>(audioListInfo.getAudioEntryList().subList(0,getItemPrePage())));
                            }
                        }
                        break;
                    }
                    default:
                        return false;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(nResult==-1){
            return false;
        }
        // A zero total adds nothing but still returns true, so an empty list counts as a
        // successful load.
        if(audioListInfo.getTotalCounts()!=0){
            // For the root folder tab, the total becomes the filtered list's size, because entries
            // were removed and link folders added.
            if(mLinkId==null && tabInfo.getTypeId()==5){
                ArrayList<QCL_AudioEntry> tempList=addDefaultFolders(audioListInfo.getAudioEntryList());
                tempEntities.addAll(tempList);
                setTotalItemCount(tempList.size());
            }else{
                tempEntities.addAll(audioListInfo.getAudioEntryList());
                setTotalItemCount(audioListInfo.getTotalCounts());
            }
        }
        return true;
    }

    /**
     * Stores the requested sorting for the getters, then runs the base load. The request still
     * sorts by the preference-based ids.
     */
    public void LoadData(int nRetrieveCmd,QtsMusicStationDefineValue.MusicSortingType musicSortingType,QtsMusicStationDefineValue.SortingDirection sortingDirection){
        mSortingType=musicSortingType;
        mSortingDirection=sortingDirection;
        super.LoadData(nRetrieveCmd);
    }

    @Override
    protected Card createCard(QCL_AudioEntry audioEntry, int id) {
        // Entries typed neither "music" nor "folder" get a one-line card; folders also get no
        // artist description.
        Card.Type cardType= !audioEntry.getFileType().equals("music") && !audioEntry.getFileType().equals("folder")?Card.Type.MUSIC_ONE_LINE:Card.Type.MUSIC;
        MediaCard card = new MediaCard(cardType);
        card.setId(id);
        card.setMedia(audioEntry);
        String title = audioEntry.getTitle().isEmpty() ? mContext.getString(R.string.str_unknown) : audioEntry.getTitle();
        card.setTitle(title);
        if (!audioEntry.getFileType().equals("folder")) {
            String description = audioEntry.getArtist() == null || audioEntry.getArtist().equals("") ? mContext.getString(R.string.str_unknown) : audioEntry.getArtist();
            card.setDescription(description);
        }
        String url ="";
        // Paths starting with "image/" get no remote URL, so the card shows only the local icon.
        // Image URL and UID are set only together.
        if(!audioEntry.getImagePath().startsWith("image/")){
            url=ImageDisplayHelper.getMS_ImageUrl(mMusicSession,audioEntry,true);
        }
        int iconId=MusicIconUtil.getIconFilterDrawableResId(audioEntry,3);
        card.setLocalImageResourceId(iconId);
        if(!url.isEmpty()){
            card.setImageUrl(url);
            card.setImageUid(ImageDisplayHelper.getMS_ImageUID(audioEntry,false));
        }
        return card;
    }

    @Override
    public boolean isSessionEmpty() {
        // Missing session, null sid and empty sid all count as empty.
        return mMusicSession==null || mMusicSession.getSid()==null ||mMusicSession.getSid().isEmpty();
    }

    @Override
    protected Card.Type getLinkCardType() {
        return Card.Type.MUSIC_LINK;
    }

    @Override
    protected CardListRow createCardListRow(Context context, ArrayList<QCL_AudioEntry> value) {
        CardListRow cardListRow=super.createCardListRow(context,value);
        // Rows with more than a page keep the first page of cards, and the last kept card becomes
        // a link carrying the full entry list. With a page of 10 and 25 entries, 15 items are
        // removed from position 10, then position 9 is replaced. Removing the tail first keeps
        // that index valid.
        if(mApiIndex==20){
            ArrayObjectAdapter arrayObjectAdapter=(ArrayObjectAdapter) cardListRow.getAdapter();
            List<Card> cardList=cardListRow.getCardRow().getCards();
            if(value.size()>getItemPrePage()){
                List<Card> tempList=cardList.subList(0,getItemPrePage());
                LinkCard linkCard =(LinkCard)createLinkCard(tempList.get(tempList.size()-1));
                ArrayList<Parcelable> mediaCards=new ArrayList<>();
                mediaCards.addAll(value);
                linkCard.setFullList(mediaCards);
                arrayObjectAdapter.removeItems(getItemPrePage(),value.size()-getItemPrePage());
                arrayObjectAdapter.replace(getItemPrePage()-1,linkCard);
                tempList.remove(tempList.size()-1);
                tempList.add(linkCard);
                cardListRow.getCardRow().setCards(tempList);
            }
        }
        return cardListRow;
    }

    @Override
    public void updateSession() {
        mMusicSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(mCommandResultController);
    }

    @Override
    public boolean hasMediaSourcePath() {
        // True only with a usable sid and a non-empty photo shares value.
        if(mMusicSession!=null &&!TextUtils.isEmpty(mMusicSession.getSid())){
            return !TextUtils.isEmpty(mMusicSession.getPhotoShares());
        }else{
            return false;
        }
    }
    public QtsMusicStationDefineValue.MusicSortingType getSortingType(){
        return mSortingType;
    }
    public QtsMusicStationDefineValue.SortingDirection getSortingDirection(){
        return mSortingDirection;
    }
    private QtsMusicStationDefineValue.SortingDirection getSortOrder() {
        // Only id 1 means descending; every other id, including the default 0, sorts ascending.
        if (mSortOrderId!=1) {
            return QtsMusicStationDefineValue.SortingDirection.ASC;
        } else {
            return QtsMusicStationDefineValue.SortingDirection.DESC;
        }
    }
    private QtsMusicStationDefineValue.MusicSortingType getSortType() {
        // Ids not listed, such as the tab default 100, fall through to TITLE.
        switch (mSortTypeId) {
            case 102: {
                return QtsMusicStationDefineValue.MusicSortingType.ALBUM;
            }
            case 101: {
                return QtsMusicStationDefineValue.MusicSortingType.ARTIST;
            }
            case 103: {
                return QtsMusicStationDefineValue.MusicSortingType.ALBUM_ARTIST;
            }
            case 109: {
                return QtsMusicStationDefineValue.MusicSortingType.FILE_TYPE;
            }
            case 107: {
                return QtsMusicStationDefineValue.MusicSortingType.TRACK;
            }
            case 106: {
                return QtsMusicStationDefineValue.MusicSortingType.DISC;
            }
            case 104: {
                return QtsMusicStationDefineValue.MusicSortingType.DURATION;
            }
            case 105: {
                return QtsMusicStationDefineValue.MusicSortingType.GENRE;
            }
            case 111: {
                return QtsMusicStationDefineValue.MusicSortingType.FILE_NAME;
            }
            case 110: {
               return QtsMusicStationDefineValue.MusicSortingType.RATING;
            }
            case 108: {
               return QtsMusicStationDefineValue.MusicSortingType.YEAR;
            }
        }
        return QtsMusicStationDefineValue.MusicSortingType.TITLE;
    }

    private ArrayList<QCL_AudioEntry> addDefaultFolders(ArrayList<QCL_AudioEntry> rawList){
        // Without a session or server the raw list is returned unchanged. Otherwise a copy drops
        // entries named "home" or "Qsync" and appends link folders at the end, each only when the
        // server flag allows it.
        if(mMusicSession!=null && mMusicSession.getServer()!=null){
            ArrayList<QCL_AudioEntry> tempList=new ArrayList<>(rawList);
            Iterator<QCL_AudioEntry> entryIterator=tempList.iterator();
            while(entryIterator.hasNext()){
                QCL_AudioEntry entry=entryIterator.next();
                if(entry.getName().equals("home") || entry.getName().equals("Qsync")){
                    entryIterator.remove();
                }
            }
            if(mMusicSession.getServer().isUserHome()){
                QCL_AudioEntry linkEntry=new QCL_AudioEntry();
                linkEntry.setTitle(mContext.getString(R.string.private_collection));
                linkEntry.setType("folder");
                linkEntry.setLinkID("link_private_collection");
                tempList.add(linkEntry);
            }
            if(mMusicSession.getServer().isQsyncFolderEnable()){
                QCL_AudioEntry linkEntry=new QCL_AudioEntry();
                linkEntry.setTitle(mContext.getString(R.string.qsync));
                linkEntry.setType("folder");
                linkEntry.setLinkID("link_qsync");
                tempList.add(linkEntry);
            }
            return tempList;
        }
        return rawList;
    }
}
