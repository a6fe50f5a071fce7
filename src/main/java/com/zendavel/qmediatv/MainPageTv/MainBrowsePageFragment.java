/*
 * Builds the navigation rows of the TV browse screen and turns a selected page id back into its
 * content fragment. createRows puts Home and Settings first, then a section header followed by
 * page rows for each of the video, photo and music stations. createPageRow stores each page id on
 * an IconHeaderItem, so the same constants drive both the rows and createFragmentById. Both
 * methods are overrides, so the base class decides when they run. They share only the id constants
 * and mActivity, which is used for string lookup.
 */
package com.zendavel.qmediatv.MainPageTv;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.SectionRow;

import com.zendavel.qmediatv.ContentPageTv.Main.HomeFragment;
import com.zendavel.qmediatv.ContentPageTv.Main.SettingsFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MusicFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MyMusicFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.PlayListFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoAlbumFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.SharePhotoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.ShareVideoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoClassificationFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoCollectionFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoFoldersFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.IconHeaderItem;

import java.util.ArrayList;
import java.util.List;

public class MainBrowsePageFragment extends BaseBrowsePageFragment {


    // Page ids, grouped by station; each station has its own start number
    static final int MAIN_PAGE = 1 << 10;
    /**
     * MAIN_PAGE is 1 << 10 = 1024, so Home is 1025 and Settings is 1026.
     */
    public static final int MAIN_PAGE_HOME = 1 | MAIN_PAGE, MAIN_PAGE_SETTING=2|MAIN_PAGE;
    /**
     * Each station's start number opens a band of 1024 ids, and the page number is ORed into the
     * low bits. Keeping page numbers below 1024 keeps each station's ids inside its own band. The
     * switch in createFragmentById will not compile if two constants come out equal.
     */
    static final int VS_START_NUM = 1 << 11;
    /**
     * With 2048 as the base, the video pages are 2049, 2050, 2051 and 2052.
     */
    public static final int VS_PAGE_CLASSIFICATION=1|VS_START_NUM, VS_PAGE_SAHREVIDEO=2|VS_START_NUM, VS_PAGE_FOLDER=3|VS_START_NUM, VS_PAGE_COLLECTION=4|VS_START_NUM;
    /**
     * 3 << 10 = 3072 sets both the 1024 and 2048 bits. The photo ids 3073, 3074 and 3075 still
     * differ from the main and video ids because the band is above theirs.
     */
    static final int PS_START_NUM = 3 << 10;
    public static final int PS_PAGE_SHAREPHOTO =1|PS_START_NUM, PS_PAGE_FOLDER =2|PS_START_NUM, PS_PAGE_ALBUM =3|PS_START_NUM;
    static final int MS_START_NUM = 1 << 12;
    /**
     * My Music is the start number itself (4096), with no page bit set; Folder is 4097 and
     * Playlist is 4098.
     */
    public static final int MS_PAGE_MY_MUSIC=MS_START_NUM, MS_PAGE_FOLDER=1|MS_START_NUM, MS_PAGE_PLAYLIST=2|MS_START_NUM;



    /**
     * Rows are shown in list order, and SectionRow headers are mixed in with the page rows. Each
     * section header must therefore be added right before its station's pages.
     */
    @Override
    protected List<Row> createRows(boolean OtherAdminRole) {
        List<Row> rows = new ArrayList<Row>();
        //Home
        rows.add(createPageRow(MAIN_PAGE_HOME, R.string.tv_home, R.drawable.menu_home_effect));
        rows.add(createPageRow(MAIN_PAGE_SETTING, R.string.qbu_settings, R.drawable.menu_setting_effect));

        String sectionTitle = mActivity.getString(R.string.tv_video_menu_station);
        SectionRow sec1 = new SectionRow(sectionTitle);
        rows.add(sec1);

        // The Classification page appears only when OtherAdminRole is true. The video section then
        // has four pages instead of three.
        if(OtherAdminRole)
        {
           rows.add(createPageRow(VS_PAGE_CLASSIFICATION,R.string.tv_video_menu_classification, R.drawable.menu_video_category_effect)); //classification
        }
        rows.add(createPageRow(VS_PAGE_SAHREVIDEO, R.string.tv_video_menu_share_video, R.drawable.menu_video_effect)); //share video
        rows.add(createPageRow(VS_PAGE_FOLDER,R.string.tv_menu_folder, R.drawable.menu_folder_effect)); //vs folder
        rows.add(createPageRow(VS_PAGE_COLLECTION,R.string.tv_video_menu_collection, R.drawable.menu_video_collection_effect)); //Collection

        String sectionPhotoTitle = mActivity.getString(R.string.tv_photo_menu_station);
        SectionRow psec = new SectionRow(sectionPhotoTitle);
        rows.add(psec);

        rows.add(createPageRow(PS_PAGE_SHAREPHOTO,R.string.tv_photo_menu_share_photo, R.drawable.menu_photo_effect)); //share Photo
        // The folder title string is shared by all three stations; only the distinct page ids tell
        // these rows apart.
        rows.add(createPageRow(PS_PAGE_FOLDER,R.string.tv_menu_folder, R.drawable.menu_folder_effect));
        rows.add(createPageRow(PS_PAGE_ALBUM,R.string.tv_photo_menu_album, R.drawable.menu_photo_album_effect)); //photo album

        String sectionMusicTitle = mActivity.getString(R.string.tv_music_menu_station);
        SectionRow msec = new SectionRow(sectionMusicTitle);
        rows.add(msec);

        rows.add(createPageRow(MS_PAGE_MY_MUSIC,R.string.tv_music_menu_my_music, R.drawable.menu_music_effect));
        rows.add(createPageRow(MS_PAGE_FOLDER,R.string.tv_menu_folder, R.drawable.menu_folder_effect));
        rows.add(createPageRow(MS_PAGE_PLAYLIST,R.string.tv_music_playlist, R.drawable.menu_music_playlist_effect));


        return rows;
    }

    /**
     * Returns a new fragment on each call. Any id not listed here falls back to HomeFragment, so
     * the result is never null.
     */
    @Override
    protected Fragment createFragmentById(int id) {
        Fragment rowsFragment = null;
        switch (id) {
            case MAIN_PAGE_HOME:
                rowsFragment = new HomeFragment();
                break;

            case MAIN_PAGE_SETTING:
                rowsFragment = new SettingsFragment();
                break;
            case VS_PAGE_CLASSIFICATION:
                rowsFragment = new VideoClassificationFragment();
                break;
            case VS_PAGE_SAHREVIDEO:
                rowsFragment = new ShareVideoFragment();
                break;
            case VS_PAGE_COLLECTION:
                rowsFragment = new VideoCollectionFragment();
                break;
            case VS_PAGE_FOLDER:
                rowsFragment = new VideoFoldersFragment();
                break;
            case PS_PAGE_SHAREPHOTO:
                rowsFragment = new SharePhotoFragment();
                break;
            case PS_PAGE_FOLDER:
                rowsFragment = new PhotoFoldersFragment();
                break;
            case PS_PAGE_ALBUM:
                rowsFragment = new PhotoAlbumFragment();
                break;
            case MS_PAGE_MY_MUSIC:
                rowsFragment = new MyMusicFragment();
                break;
            case MS_PAGE_FOLDER:
                rowsFragment = new MusicFoldersFragment();
                break;
            case MS_PAGE_PLAYLIST:
                rowsFragment = new PlayListFragment();
                break;
            default:
                rowsFragment = new HomeFragment();
        }

        return rowsFragment;
    }

    /**
     * The title is resolved to a String right away through mActivity, so mActivity must be set
     * before createRows runs. The icon is passed on as a resource id.
     */
    private PageRow createPageRow(int pageId, int titleId, int iconId) {
        String title = mActivity.getString(titleId);
        IconHeaderItem iconHeaderItem = new IconHeaderItem(pageId, title, iconId);
        PageRow pageRow = new PageRow(iconHeaderItem);
        return pageRow;
    }
}
