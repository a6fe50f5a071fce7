/*
 * Shared base for the tabbed music pages in this package, MyMusicFragment and PlayListFragment,
 * which supply the tabs, click handling and sort options. It sets the music station strings,
 * colors and images. It hands the base class a MusicListContentProvider built from the current
 * tab's TabInfo without a link id. It stores the chosen sort order and type under keys that
 * include the current mApiIndex.
 */
package com.zendavel.qmediatv.ContentPageTv.Music;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseTabsFragment;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.ContentProvider.MusicListContentProvider;
import com.zendavel.qmediatv.R;

public abstract class MusicTabsFragment extends BaseTabsFragment {
    @Override
    protected String getStationString(Context context) {
        return context.getString(R.string.music_station);
    }

    @Override
    protected int getResultControllerIndex() {
        return 2;
    }

    @Override
    protected CardRowListContentProvider initContentProvider() {
        // The provider is built from mTabinfo and mAdapter only, without the link id that the
        // folder and grid fragments pass.
        return new MusicListContentProvider(mActivity, mTabinfo, mAdapter);
    }

    @Override
    protected int getDefaultColumnNum() {
        return 4;
    }

    @Override
    protected int getTitleButtonColorRes() {
        return R.color.title_button_color_music;
    }

    @Override
    protected int getTabTitleColorRes() {
        return R.color.header_tab_title_color_effect_music;
    }

    @Override
    protected int getTabBgDrawableRes() {
        return R.drawable.header_tab_bg_effect_music;
    }

    @Override
    protected int getNotLoginImageRes() {
        return R.drawable.install_music;
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_music;
    }

    @Override
    protected void saveSortPreference(int sortingOrder, int sortingType){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // These keys match the ones written by MusicFoldersFragment and MusicGridFragment, so a
        // sort setting saved for a given api index is shared by all three.
        prefsEditor.putInt("MusicSortOrderPref-api"+mApiIndex, sortingOrder);
        prefsEditor.putInt("MusicSortTypePref-api"+mApiIndex, sortingType);
        prefsEditor.apply();
    }
}
